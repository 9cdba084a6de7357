package org.elsafen.ui.onboarding

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.elsafen.ElsaFenApp
import org.elsafen.MainActivity
import org.elsafen.R
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Onboarding as a first start shows it, walked to the end. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val prefs = ApplicationProvider.getApplicationContext<ElsaFenApp>().preferences
    private fun stored() = runBlocking { prefs.preferences.first() }

    @After fun clear() = runBlocking {
        prefs.setOnboardingVersion(0)
        prefs.setPersonalizationEnabled(false)
    }

    @Test fun walkedToTheEndIsStoredAndNotShownAgain() {
        runBlocking { prefs.setOnboardingVersion(0) }
        rule.waitUntil(5_000) { rule.onAllNodesWithTag(OnboardingTestTags.NEXT).fetchSemanticsNodes().isNotEmpty() }
        repeat(4) { rule.onNodeWithTag(OnboardingTestTags.NEXT).performClick() }
        rule.onNodeWithTag(OnboardingTestTags.PERSONALIZE_SWITCH).performClick()
        rule.waitUntil(5_000) { stored().personalizationEnabled }
        rule.onNodeWithTag(OnboardingTestTags.FINISH).performClick()
        rule.waitUntil(5_000) { stored().onboardingVersion == ONBOARDING_VERSION }

        // A new start, with no saved state of the first one.
        val search = rule.activity.getString(R.string.home_search_button)
        rule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            val home = rule.onAllNodesWithText(search, substring = true)
            rule.waitUntil(5_000) { home.fetchSemanticsNodes().isNotEmpty() }
            rule.onAllNodesWithTag(OnboardingTestTags.NEXT).assertCountEquals(0)
        }
    }
}
