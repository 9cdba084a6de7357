package org.elsafen.ui.history

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.elsafen.ElsaFenApp
import org.elsafen.MainActivity
import org.elsafen.R
import org.elsafen.data.history.HistoryEntry
import org.elsafen.ui.onboarding.ONBOARDING_VERSION
import org.elsafen.ui.prefs.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HistoryScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as ElsaFenApp
    private lateinit var before: UserPreferences
    private val now = System.currentTimeMillis()
    private val old = HistoryEntry("old query", now - 60_000)
    private val new = HistoryEntry("new query", now - 1_000)

    @Before
    fun open() {
        before = runBlocking { app.preferences.preferences.first() }
        runBlocking { app.preferences.setHistoryEnabled(true); app.preferences.setOnboardingVersion(ONBOARDING_VERSION) }
        rule.waitUntil(5_000) { app.historyStore.enabled }
        app.historyStore.add(old)
        app.historyStore.add(new)
        // As a user gets there: Home's settings icon, then Settings' history entry.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription(text(R.string.settings_title)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(text(R.string.settings_title)).performClick()
        rule.onNodeWithText(text(R.string.settings_history_view)).performScrollTo().performClick()
    }

    @After
    fun restore() {
        app.historyStore.clear()
        runBlocking { app.preferences.setHistoryEnabled(before.historyEnabled); app.preferences.setOnboardingVersion(before.onboardingVersion) }
    }

    private fun text(id: Int) = app.getString(id)

    @Test
    fun listsNewestFirstDeletesAndClears() {
        rule.onNodeWithText("new query").assertExists()
        rule.onAllNodesWithContentDescription(text(R.string.history_delete)).assertCountEquals(2)[0].performClick()
        rule.onNodeWithText("new query").assertDoesNotExist()
        assertEquals(listOf(old), app.historyStore.list(now))
        rule.onNodeWithText(text(R.string.history_clear_all)).performClick()
        rule.onNodeWithText(text(R.string.history_empty)).assertExists()
        assertEquals(emptyList<HistoryEntry>(), app.historyStore.list(now))
    }

    @Test
    fun exportsAndImportsBack() {
        val json = historyToJson(listOf(new, old))
        rule.onNodeWithText(text(R.string.history_export)).performClick()
        rule.onNodeWithText(json).assertExists()
        rule.onNodeWithText(text(R.string.settings_close)).performClick()
        rule.onNodeWithText(text(R.string.history_clear_all)).performClick()
        val confirm = hasText(text(R.string.history_import)) and hasClickAction() and hasAnyAncestor(isDialog())
        rule.onNodeWithText(text(R.string.history_import)).performClick()
        val field = rule.onNode(hasSetTextAction())
        field.performTextInput("not json")
        rule.onNode(confirm).performClick()
        assertEquals(emptyList<HistoryEntry>(), app.historyStore.list(now))
        field.performTextClearance()
        field.performTextInput(json)
        rule.onNode(confirm).performClick()
        rule.onNodeWithText(text(R.string.history_imported)).assertExists()
        assertEquals(listOf(new, old), app.historyStore.list(now).sortedByDescending { it.timestampMs })
    }
}
