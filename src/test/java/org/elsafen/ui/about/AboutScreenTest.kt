package org.elsafen.ui.about

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.elsafen.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AboutScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsInstalledVersionAndOpensBugPage() {
        rule.activity.setContent { AboutScreen(onBack = {}) }
        rule.onNodeWithTag(AboutTestTags.VERSION).performScrollTo().assertTextContains("1.0.0", substring = true)
        rule.onNodeWithTag(AboutTestTags.BUG_BUTTON).performScrollTo().performClick()
        val opened = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to BUG_URL, opened.action to opened.dataString)
    }
}
