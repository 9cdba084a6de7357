package org.elsafen.ui.home

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.elsafen.ElsaFenApp
import org.elsafen.MainActivity
import org.elsafen.R
import org.elsafen.service.SearchService
import org.elsafen.service.ServiceState
import org.elsafen.ui.onboarding.ONBOARDING_VERSION
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home as the launcher shows it after onboarding: the service's start and stop. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as ElsaFenApp

    @After fun clear() = runBlocking { app.preferences.setOnboardingVersion(0) }

    private fun shown(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun startsTheServiceThatAnswersOnTheShownPortThenStops() {
        runBlocking { app.preferences.setOnboardingVersion(ONBOARDING_VERSION) }
        val shadow = shadowOf(app)
        shown(app.getString(R.string.service_state_stopped))
        // The activity's own start on create is not the one under test.
        shadow.clearStartedServices()
        rule.onNodeWithText(app.getString(R.string.service_start)).performScrollTo().performClick()
        val service = Robolectric.buildService(SearchService::class.java, checkNotNull(shadow.nextStartedService))
            .create().startCommand(0, 1)
        shown(app.getString(R.string.service_state_running))
        val port = (SearchService.state.value as ServiceState.Running).port
        val home = "http://127.0.0.1:$port/"
        rule.onNodeWithText(home).assertExists()
        assertEquals(200, (URL(home).openConnection() as HttpURLConnection).responseCode)

        rule.onNodeWithText(app.getString(R.string.service_stop)).performScrollTo().performClick()
        checkNotNull(shadow.nextStoppedService)
        service.destroy()
        shown(app.getString(R.string.service_state_stopped))
    }
}
