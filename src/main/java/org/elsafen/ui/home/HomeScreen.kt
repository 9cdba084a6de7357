/*
 * Builds the start page from two live sources: the server's state, collected from SearchService,
 * and the battery exemption, read again on each resume. The state picks the status text, shows the
 * visit address once the server runs and swaps Start for Stop. The battery card offers the
 * exemption request only while it is missing. Section is the shared card layout both groups use.
 */
package org.elsafen.ui.home

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import org.elsafen.R
import org.elsafen.service.SearchService
import org.elsafen.service.ServiceState
import org.elsafen.ui.setup.setupUrls
import org.elsafen.ui.home.ComposableSingletonsHomeScreen as Slots

/** Start page: search, the server's state with start / stop, and what keeps it alive in the background. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(onOpenSearch: () -> Unit, onOpenSettings: () -> Unit, onOpenBrowserSetup: () -> Unit) {
    val context = LocalContext.current
    // Recomposes whenever the service publishes a new state, so the status and the buttons follow
    // the server without polling.
    val state by SearchService.state.collectAsState()
    // Read again on resume, so once the user grants the exemption in system settings the card
    // updates on return.
    val exempt = rememberOnResume { isBatteryExempt(context) }
    Scaffold(
        topBar = { TopAppBar(Slots.titleText, actions = { IconButton(onOpenSettings, content = Slots.settingsIcon) }) },
    ) { pad ->
        Column(
            Modifier.padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(str(R.string.home_tagline), style = MaterialTheme.typography.bodyLarge)
            Button(onOpenSearch, Modifier.fillMaxWidth(), content = Slots.searchButtonContent)
            Section(R.string.service_status_label) {
                Text(
                    when (state) {
                        ServiceState.Stopped -> str(R.string.service_state_stopped)
                        ServiceState.Starting -> str(R.string.service_state_starting)
                        is ServiceState.Running -> str(R.string.service_state_running)
                    }
                )
                (state as? ServiceState.Running)?.let { Text(setupUrls(it.port).visitUrl) }
                // Only Stopped offers Start; Starting counts as active, so a server that is still
                // coming up can already be stopped.
                if (state == ServiceState.Stopped) {
                    Button({ SearchService.start(context) }, content = Slots.startServiceButtonContent)
                } else {
                    OutlinedButton({ SearchService.stop(context) }, content = Slots.stopServiceButtonContent)
                }
                TextButton(onOpenBrowserSetup) { Text(str(R.string.setup_title)) }
            }
            Section(R.string.battery_label) {
                Text(str(if (exempt) R.string.battery_exempt else R.string.battery_not_exempt))
                // The request button disappears once the exemption has been granted.
                if (!exempt) Button({ requestBatteryExemption(context) }, content = Slots.batteryAllowButtonContent)
                Text(str(R.string.oem_guidance_warning), style = MaterialTheme.typography.bodySmall)
                // The app details link is shown whatever the exemption state is.
                OutlinedButton({ openAppDetails(context) }, content = Slots.oemGuidanceButtonContent)
            }
        }
    }
}

/** A titled card holding one group of a page. */
@Composable
internal fun Section(title: Int, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The caller's modifier is applied to the card, which is always stretched to full width.
    Card(modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(str(title), style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}
