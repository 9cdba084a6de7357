/*
 * Opens About through the app's own navigation and checks the version text. Onboarding is marked
 * done first so that Home shows its settings button. The test waits for that button by content
 * description, clicks it, scrolls to the About entry by tag, and then to the version node, which
 * must contain "1.0.0". The preference store is cleared afterwards because it persists between
 * tests.
 */
package org.elsafen.ui.about

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.elsafen.ElsaFenApp
import org.elsafen.MainActivity
import org.elsafen.R
import org.elsafen.ui.onboarding.ONBOARDING_VERSION
import org.elsafen.ui.prefs.elsaFenPrefsDataStore
import org.elsafen.ui.settings.SettingsTestTags
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** About, opened from Settings, shows the installed version name. */
@RunWith(AndroidJUnit4::class)
class AboutScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @After fun restore() = runBlocking<Unit> { rule.activity.elsaFenPrefsDataStore.edit { it.clear() } }

    @Test fun showsInstalledVersion() {
        runBlocking { (rule.activity.application as ElsaFenApp).preferences.setOnboardingVersion(ONBOARDING_VERSION) }
        val settings = rule.activity.getString(R.string.settings_title)
        // Waits up to ten seconds, since Home appears only after the stored onboarding version has
        // been read.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription(settings).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(settings).performClick()
        rule.onNodeWithTag(SettingsTestTags.ABOUT).performScrollTo().performClick()
        rule.onNodeWithTag(AboutTestTags.VERSION).performScrollTo().assertTextContains("1.0.0", substring = true)
    }
}
