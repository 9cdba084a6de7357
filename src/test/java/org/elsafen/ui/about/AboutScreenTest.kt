package org.elsafen.ui.about

import android.content.Intent
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.elsafen.ElsaFenApp
import org.elsafen.MainActivity
import org.elsafen.R
import org.elsafen.ui.onboarding.ONBOARDING_VERSION
import org.elsafen.ui.settings.SettingsTestTags
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AboutScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun showsInstalledVersionAndOpensBugPage() {
        val app = rule.activity.application as ElsaFenApp
        val before = runBlocking { app.preferences.preferences.first().onboardingVersion }
        runBlocking { app.preferences.setOnboardingVersion(ONBOARDING_VERSION) }
        try {
            val settings = app.getString(R.string.settings_title)
            rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription(settings).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithContentDescription(settings).performClick()
            rule.onNodeWithTag(SettingsTestTags.ABOUT).performScrollTo().performClick()
            rule.onNodeWithTag(AboutTestTags.VERSION).performScrollTo().assertTextContains("1.0.0", substring = true)
            rule.onNodeWithTag(AboutTestTags.BUG_BUTTON).performScrollTo().performClick()
            val opened = shadowOf(rule.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to BUG_URL, opened.action to opened.dataString)
        } finally {
            runBlocking { app.preferences.setOnboardingVersion(before) }
        }
    }
}
