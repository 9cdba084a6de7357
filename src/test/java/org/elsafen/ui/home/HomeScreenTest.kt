package org.elsafen.ui.home

import android.content.ClipboardManager
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.elsafen.ElsaFenApp
import org.elsafen.MainActivity
import org.elsafen.R
import org.elsafen.service.SearchService
import org.elsafen.service.ServiceState
import org.elsafen.ui.onboarding.ONBOARDING_VERSION
import org.elsafen.ui.onboarding.OnboardingTestTags as Tags
import org.elsafen.ui.setup.SetupTestTags
import org.elsafen.ui.setup.setupUrls
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Onboarding, Home and Browser setup as the launcher shows them. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<ElsaFenApp>()

    @After fun clear() = runBlocking {
        app.preferences.setOnboardingVersion(0)
        app.preferences.setPersonalizationEnabled(false)
    }

    private fun stored() = runBlocking { app.preferences.preferences.first() }
    private fun onboarded(version: Int) = runBlocking { app.preferences.setOnboardingVersion(version) }
    private fun shown(resId: Int) = shown(app.getString(resId))
    private fun shown(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun click(resId: Int) = rule.onNodeWithText(app.getString(resId)).performScrollTo().performClick()

    /** Clicks [button] and starts the service it asks for as Android would; gives the running port's addresses. */
    private fun start(button: Int) = run {
        shadowOf(app).clearStartedServices() // not the activity's own start on create
        click(button)
        val intent = checkNotNull(shadowOf(app).nextStartedService)
        val service = Robolectric.buildService(SearchService::class.java, intent).create().startCommand(0, 1)
        rule.waitUntil(10_000) { SearchService.state.value is ServiceState.Running }
        service to setupUrls((SearchService.state.value as ServiceState.Running).port)
    }

    @Test fun onboardingWalkedToTheEndIsStoredAndNotShownAgain() {
        onboarded(0)
        shown(R.string.onboarding_welcome_title)
        repeat(4) { rule.onNodeWithTag(Tags.NEXT).performClick() }
        rule.onNodeWithTag(Tags.PERSONALIZE_SWITCH).performClick()
        rule.waitUntil(5_000) { stored().personalizationEnabled }
        rule.onNodeWithTag(Tags.FINISH).performClick()
        rule.waitUntil(5_000) { stored().onboardingVersion == ONBOARDING_VERSION }
        // A new start, with no saved state of the first one.
        rule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            shown(R.string.home_tagline)
            rule.onAllNodesWithTag(Tags.NEXT).assertCountEquals(0)
        }
    }

    @Test fun homeStartsTheServiceThatAnswersOnTheShownPortThenStops() {
        onboarded(ONBOARDING_VERSION)
        shown(R.string.service_state_stopped)
        val (service, urls) = start(R.string.service_start)
        shown(R.string.service_state_running)
        rule.onNodeWithText(urls.visitUrl).assertExists()
        assertTrue(URL(urls.visitUrl).readText().isNotBlank())
        click(R.string.service_stop)
        checkNotNull(shadowOf(app).nextStoppedService)
        service.destroy()
        shown(R.string.service_state_stopped)
    }

    @Test fun browserSetupShowsTheRunningPortsAddressesAndCopiesOne() {
        onboarded(ONBOARDING_VERSION)
        shown(R.string.setup_title)
        click(R.string.setup_title)
        rule.onNodeWithTag(SetupTestTags.NOT_RUNNING).assertExists()
        val (service, urls) = start(R.string.setup_start_service)
        try {
            shown(urls.searchTemplateUrl)
            rule.onNodeWithText(urls.suggestionsTemplateUrl).assertExists()
            rule.onNodeWithTag(SetupTestTags.VISIT_COPY).performScrollTo().performClick()
            val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
            assertEquals(urls.visitUrl, clip.getItemAt(0).text)
            shown(R.string.setup_copied)
        } finally {
            service.destroy()
        }
    }
}
