package org.elsafen.ui.setup

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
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

/** Browser setup opened from Home: starting the service from it, then its addresses. */
@RunWith(RobolectricTestRunner::class)
class BrowserSetupScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as ElsaFenApp

    @After fun clear() = runBlocking { app.preferences.setOnboardingVersion(0) }

    private fun shown(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun showsTheRunningPortsAddressesAndCopiesOne() {
        runBlocking { app.preferences.setOnboardingVersion(ONBOARDING_VERSION) }
        shown(app.getString(R.string.setup_title))
        rule.onNodeWithText(app.getString(R.string.setup_title)).performScrollTo().performClick()
        rule.onNodeWithTag(SetupTestTags.NOT_RUNNING).assertExists()
        shadowOf(app).clearStartedServices()
        rule.onNodeWithText(app.getString(R.string.setup_start_service)).performClick()
        val started = checkNotNull(shadowOf(app).nextStartedService)
        val service = Robolectric.buildService(SearchService::class.java, started).create().startCommand(0, 1)
        try {
            rule.waitUntil(10_000) { SearchService.state.value is ServiceState.Running }
            val urls = setupUrls((SearchService.state.value as ServiceState.Running).port)
            shown(urls.searchTemplateUrl)
            rule.onNodeWithText(urls.suggestionsTemplateUrl).assertExists()
            rule.onNodeWithTag(SetupTestTags.VISIT_COPY).performScrollTo().performClick()
            val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
            assertEquals(urls.visitUrl, clip.getItemAt(0).text)
            shown(app.getString(R.string.setup_copied))
        } finally {
            service.destroy()
        }
    }
}
