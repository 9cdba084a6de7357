/*
 * Shows how to point a browser at the app's local search server. The screen watches
 * `SearchService.state`. While the service is not `Running` it offers only a start button. Once it
 * is running, the port from that state feeds `setupUrls`, and the resulting visit, search-template
 * and suggestions-template addresses are listed with copy buttons after the per-browser guides in
 * `GUIDES`. Copying puts the address on the system clipboard under its label and shows a snackbar.
 * The last button hands the visit address to whichever app handles it.
 */
package org.elsafen.ui.setup

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.elsafen.R
import org.elsafen.service.SearchService
import org.elsafen.service.ServiceState
import org.elsafen.ui.home.Section

/** Per-browser guides: each a title and its three steps. */
private val GUIDES = listOf(
    intArrayOf(R.string.setup_chrome_title, R.string.setup_chrome_step1, R.string.setup_chrome_step2,
        R.string.setup_chrome_step3),
    intArrayOf(R.string.setup_firefox_title, R.string.setup_firefox_step1, R.string.setup_firefox_step2,
        R.string.setup_firefox_step3),
    intArrayOf(R.string.setup_generic_title, R.string.setup_generic_step1, R.string.setup_generic_step2,
        R.string.setup_generic_step3),
    intArrayOf(R.string.setup_manual_title, R.string.setup_manual_step1, R.string.setup_manual_step2,
        R.string.setup_manual_step3),
    intArrayOf(R.string.setup_suggestions_title, R.string.setup_suggestions_step1,
        R.string.setup_suggestions_step2, R.string.setup_suggestions_step3),
)

/** How to make a browser use the local server: the steps per browser, then its addresses to copy. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BrowserSetupScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // `collectAsState` recomposes the screen whenever the service state changes, so pressing start
    // below swaps the start section for the addresses without leaving the screen.
    val state by SearchService.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // The text is read here, during composition, because the click handler below runs outside
    // composition and cannot call the composable `str`.
    val copied = str(R.string.setup_copied)
    Scaffold(
        topBar = { TopAppBar(setupTitleLambda, navigationIcon = { IconButton(onBack, content = backIconLambda) }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Column(
            Modifier.padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Only `Running` carries a port, so every other state, whatever it is, gets the start
            // section.
            val running = state as? ServiceState.Running
            if (running == null) {
                Section(R.string.setup_not_running_title, Modifier.testTag(SetupTestTags.NOT_RUNNING)) {
                    Text(str(R.string.setup_not_running_body))
                    Button({ SearchService.start(context) }, content = startServiceLambda)
                }
            } else {
                val urls = setupUrls(running.port)
                Text(str(R.string.setup_intro))
                // The steps point at the addresses "below", so they come first.
                for (guide in GUIDES) {
                    Text(str(guide[0]), style = MaterialTheme.typography.titleMedium)
                    // `guide[0]` is the title, so `drop(1)` leaves the steps, numbered from `i +
                    // 1`: three step ids print as "1.", "2." and "3.".
                    guide.drop(1).forEachIndexed { i, step -> Text("${i + 1}. ${str(step)}") }
                }
                // Each triple holds the label resource, the address and the test tag of that
                // address's copy button.
                for ((label, url, tag) in listOf(
                    Triple(R.string.setup_visit_label, urls.visitUrl, SetupTestTags.VISIT_COPY),
                    Triple(R.string.setup_template_label, urls.searchTemplateUrl, SetupTestTags.TEMPLATE_COPY),
                    Triple(R.string.setup_suggest_label, urls.suggestionsTemplateUrl, SetupTestTags.SUGGEST_COPY),
                )) {
                    // The label text both heads the row and names the clip put on the clipboard.
                    val name = str(label)
                    Text(name, style = MaterialTheme.typography.labelLarge)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        SelectionContainer(Modifier.weight(1f)) { Text(url, fontFamily = FontFamily.Monospace) }
                        TextButton({
                            val clip = ClipData.newPlainText(name, url)
                            // If `getSystemService` returns null, the safe call skips the copy,
                            // yet the snackbar below still says it was copied.
                            context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(clip)
                            // `showSnackbar` suspends until the snackbar is dismissed, so it is
                            // launched in the composition's scope rather than run in the click
                            // handler.
                            scope.launch { snackbar.showSnackbar(copied) }
                        }, Modifier.testTag(tag), content = copyLambda)
                    }
                }
                Button(
                    // A device with no browser has nothing to open the address with.
                    { runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urls.visitUrl))) } },
                    Modifier.testTag(SetupTestTags.OPEN_BROWSER), content = openBrowserLambda,
                )
            }
        }
    }
}
