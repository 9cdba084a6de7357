/*
 * Builds the About page as one scrolling column: four titled sections, a caveat card, a version
 * line and a row of buttons that open web pages. Section bodies and button labels come from Slots,
 * while this code supplies the titles, the order, the test tags and the click actions. Body and
 * Bullets give paragraphs and bulleted lines one shared text style.
 */
package org.elsafen.ui.about

import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.*
import androidx.compose.ui.unit.dp
import org.elsafen.R
import org.elsafen.ui.about.ComposableSingletonsAboutScreenKt as Slots

/** A paragraph of About text. */
@Composable
internal fun Body(text: String) = Text(text, style = MaterialTheme.typography.bodyMedium)

/** A bulleted list, one line per item. */
@Composable
internal fun Bullets(vararg items: String) = items.forEach { Body("• $it") }

/** What the app does, what it never collects, how to stay private, its version and its pages. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The version is looked up once and then kept across recompositions of this screen.
    val version = remember { AppVersion.of(context) }
    // A device with no browser must not crash the screen.
    fun open(url: String) = runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    Scaffold(
        Modifier.testTag(AboutTestTags.SCREEN),
        topBar = { TopAppBar(Slots.titleText, navigationIcon = { IconButton(onBack, content = Slots.backIcon) }) }
    ) { padding ->
        Column(
            Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Sections render in this fixed order, and each title is shown above its Slots body.
            Section(R.string.about_what_title, Slots.whatSection)
            Section(R.string.about_nodata_title, Slots.noDataSection)
            Section(R.string.about_protect_title, Slots.protectSection)
            Section(R.string.about_tips_title, Slots.tipsSection)
            // The caveat is set apart in a full-width card in the error container colour instead
            // of being another Section.
            Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(MaterialTheme.colorScheme.errorContainer)) {
                Column(Modifier.padding(16.dp)) { Slots.caveatSection() }
            }
            Text(stringResource(R.string.about_version, version), Modifier.testTag(AboutTestTags.VERSION))
            // FlowRow wraps the buttons onto further lines when the screen is too narrow for all
            // three.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each button hands its page to open, so a missing browser leaves the screen as it
                // is.
                OutlinedButton({ open("https://example.org/elsafen") }, Modifier.testTag(AboutTestTags.REPO_BUTTON), content = Slots.repoButtonLabel)
                OutlinedButton({ open("https://example.org/elsafen/desktop") }, Modifier.testTag(AboutTestTags.DESKTOP_BUTTON), content = Slots.desktopButtonLabel)
                OutlinedButton({ open("https://example.org/elsafen/issues") }, Modifier.testTag(AboutTestTags.BUG_BUTTON), content = Slots.bugButtonLabel)
            }
        }
    }
}

/** A titled block of About content. */
@Composable
private fun Section(@StringRes title: Int, content: @Composable () -> Unit) {
    // Marking the title as a heading lets screen readers move from section to section.
    Text(str(title), Modifier.semantics { heading() }, style = MaterialTheme.typography.titleMedium)
    content()
}
