package org.elsafen.ui.about

import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import org.elsafen.R
import org.elsafen.ui.about.ComposableSingletonsAboutScreenKt as Slots

/** The project's pages the About buttons open. */
internal const val REPO_URL = "https://example.org/elsafen"
internal const val DESKTOP_URL = "https://example.org/elsafen/desktop"
internal const val BUG_URL = "https://example.org/elsafen/issues"

/** A paragraph of About text. */
@Composable
internal fun Body(text: String) {
    Text(text, style = MaterialTheme.typography.bodyMedium)
}

/** A bulleted list, one line per item. */
@Composable
internal fun Bullets(vararg items: String) {
    items.forEach { Text("• $it", style = MaterialTheme.typography.bodyMedium) }
}

/** What the app does, what it never collects, how to stay private, its version and its pages. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val version = remember { AppVersion.of(context) }
    // runCatching: a device with no browser must not crash the screen.
    val open = { url: String ->
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        Unit
    }
    Scaffold(
        modifier = Modifier.testTag(AboutTestTags.SCREEN),
        topBar = {
            TopAppBar(
                title = Slots.titleText,
                navigationIcon = { IconButton(onClick = onBack, content = Slots.backIcon) }
            )
        }
    ) { padding ->
        Column(
            Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Section(R.string.about_what_title, Slots.whatSection)
            Section(R.string.about_nodata_title, Slots.noDataSection)
            Section(R.string.about_protect_title, Slots.protectSection)
            Section(R.string.about_tips_title, Slots.tipsSection)
            Card(
                Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
            ) {
                Column(Modifier.padding(16.dp)) { Slots.caveatSection() }
            }
            Text(
                stringResource(R.string.about_version, version),
                Modifier.testTag(AboutTestTags.VERSION),
                style = MaterialTheme.typography.bodySmall
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton({ open(REPO_URL) }, Modifier.testTag(AboutTestTags.REPO_BUTTON), content = Slots.repoButtonLabel)
                OutlinedButton({ open(DESKTOP_URL) }, Modifier.testTag(AboutTestTags.DESKTOP_BUTTON), content = Slots.desktopButtonLabel)
                OutlinedButton({ open(BUG_URL) }, Modifier.testTag(AboutTestTags.BUG_BUTTON), content = Slots.bugButtonLabel)
            }
        }
    }
}

/** A titled block of About content. */
@Composable
private fun Section(@StringRes title: Int, content: @Composable () -> Unit) {
    Text(str(title), Modifier.semantics { heading() }, style = MaterialTheme.typography.titleMedium)
    content()
}
