/*
 * Runs the first-start wizard as a series of pages chosen by one saved index. OnboardingProgress
 * turns the index into the current step and its first and last flags, and the bottom bar moves the
 * index back or forward. Finishing or skipping writes ONBOARDING_VERSION to the preferences before
 * onFinished is called. The permissions page asks for notifications and the battery exemption, the
 * privacy page hands off to settings, and the personalise page toggles a stored preference
 * directly.
 */
package org.elsafen.ui.onboarding

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.elsafen.ElsaFenApp
import org.elsafen.R
import org.elsafen.ui.home.isBatteryExempt
import org.elsafen.ui.home.notificationsGranted
import org.elsafen.ui.home.rememberOnResume
import org.elsafen.ui.home.requestBatteryExemption
import org.elsafen.ui.onboarding.ComposableSingletons as Labels
import org.elsafen.ui.onboarding.OnboardingTestTags as Tags

/** First-start wizard; finishing or skipping stores [ONBOARDING_VERSION] so it is not shown again. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OnboardingScreen(onFinished: () -> Unit, onOpenPrivacySettings: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as ElsaFenApp
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the page across rotation and recreation, so the user does not have to
    // start the wizard over.
    var index by rememberSaveable { mutableIntStateOf(0) }
    // Rebuilt from the index on every recomposition; nothing else holds wizard state.
    val progress = OnboardingProgress(index)
    // The version is written before onFinished runs, so the wizard is marked as done before the
    // caller navigates away; the coroutine runs in this composition's scope.
    val done: () -> Unit = {
        scope.launch {
            app.preferences.setOnboardingVersion(ONBOARDING_VERSION)
            onFinished()
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(Labels.appNameTitle, actions = {
                if (!progress.isLast) TextButton(done, Modifier.testTag(Tags.SKIP), content = Labels.skipLabel)
            })
        },
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                // An empty Spacer fills the start slot on the first page, so with SpaceBetween the
                // Next button stays on the right.
                if (progress.isFirst) Spacer(Modifier) else {
                    val back = { index = progress.back().index }
                    OutlinedButton(back, Modifier.testTag(Tags.BACK), content = Labels.backLabel)
                }
                // Finish replaces Next on the last page, and the top bar hides Skip there, so both
                // ways out call done.
                if (progress.isLast) Button(done, Modifier.testTag(Tags.FINISH), content = Labels.finishLabel)
                else Button({ index = progress.next().index }, Modifier.testTag(Tags.NEXT), content = Labels.nextLabel)
            }
        },
    ) { pad ->
        Column(
            Modifier.padding(pad).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The fraction of pages reached: with five pages, index 0 shows 0.2 and the last page
            // shows 1.0.
            LinearProgressIndicator({ (index + 1f) / progress.pageCount }, Modifier.fillMaxWidth())
            when (progress.step) {
                OnboardingStep.WELCOME -> Page(R.string.onboarding_welcome_title, R.string.onboarding_welcome_body)
                OnboardingStep.PERMISSIONS -> {
                    Page(R.string.onboarding_permissions_title, R.string.onboarding_permissions_body)
                    // The result callback is empty, and the grant row takes its state from
                    // rememberOnResume instead.
                    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
                    // Each grant row reads its check again whenever the screen resumes and shows
                    // the granted text once that check passes.
                    Grant(R.string.onboarding_notifications_label, rememberOnResume { notificationsGranted(context) },
                        R.string.onboarding_notifications_granted, R.string.onboarding_notifications_grant,
                        Tags.NOTIFICATIONS_GRANT) { ask.launch(Manifest.permission.POST_NOTIFICATIONS) }
                    Grant(R.string.onboarding_battery_label, rememberOnResume { isBatteryExempt(context) },
                        R.string.onboarding_battery_granted, R.string.onboarding_battery_grant,
                        Tags.BATTERY_GRANT) { requestBatteryExemption(context) }
                }
                OnboardingStep.DEFAULT_SEARCH ->
                    Page(R.string.onboarding_default_search_title, R.string.onboarding_default_search_body)
                OnboardingStep.PRIVACY -> {
                    Page(R.string.onboarding_privacy_title, R.string.onboarding_privacy_body)
                    Button(onOpenPrivacySettings, Modifier.testTag(Tags.PRIVACY_SETTINGS),
                        content = Labels.privacyOpenSettingsLabel)
                }
                OnboardingStep.PERSONALIZE -> {
                    Page(R.string.onboarding_personalize_title, R.string.onboarding_personalize_body)
                    // Until the store emits, collectAsState yields null and the switch shows off;
                    // == true also turns a missing value into off.
                    val on = app.preferences.preferences.collectAsState(null).value?.personalizationEnabled == true
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(str(R.string.onboarding_personalize_toggle), Modifier.weight(1f))
                        // The switch keeps no local state: it writes the preference and shows the
                        // new value once the flow emits it.
                        Switch(on, { v -> scope.launch { app.preferences.setPersonalizationEnabled(v) } },
                            Modifier.testTag(Tags.PERSONALIZE_SWITCH))
                    }
                    Text(str(R.string.onboarding_personalize_note), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/** A step's title and body. */
@Composable
private fun Page(title: Int, body: Int) {
    Text(str(title), style = MaterialTheme.typography.headlineSmall)
    Text(str(body))
}

/** One grant: its label, then either the granted text or the button asking for it. */
@Composable
private fun Grant(label: Int, granted: Boolean, grantedText: Int, grant: Int, tag: String, onGrant: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(str(label), Modifier.weight(1f))
        // A grant that is already given shows its text and no button, so it cannot be requested
        // again from here.
        if (granted) Text(str(grantedText)) else Button(onGrant, Modifier.testTag(tag)) { Text(str(grant)) }
    }
}
