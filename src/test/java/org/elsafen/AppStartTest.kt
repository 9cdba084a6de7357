/*
 * Checks that `MainActivity` is declared with the app theme and that its screen follows the stored
 * onboarding version. With version 0 the welcome title appears. After the store is set to
 * `ONBOARDING_VERSION`, the Home tagline appears in the same running activity.
 */
package org.elsafen

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.coroutines.runBlocking
import org.elsafen.ui.onboarding.ONBOARDING_VERSION
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The launcher activity as Android starts it: onboarding until it is done, then Home. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to ten seconds until some node shows the text of `resId`, since the screens
     * read preferences asynchronously.
     */
    private fun shown(resId: Int) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(compose.activity.getString(resId)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun showsOnboardingThenHomeUnderTheAppTheme() {
        val activity = compose.activity
        assertEquals(R.style.Theme_ElsaFen, activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource)
        val prefs = (activity.application as ElsaFenApp).preferences
        // The store outlives a test, so the start is set, not assumed.
        runBlocking { prefs.setOnboardingVersion(0) }
        shown(R.string.onboarding_welcome_title)
        runBlocking { prefs.setOnboardingVersion(ONBOARDING_VERSION) }
        shown(R.string.home_tagline)
    }
}
