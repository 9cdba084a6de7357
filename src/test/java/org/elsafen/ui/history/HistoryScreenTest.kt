package org.elsafen.ui.history

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.elsafen.ElsaFenApp
import org.elsafen.MainActivity
import org.elsafen.R
import org.elsafen.data.history.HistoryEntry
import org.elsafen.ui.onboarding.ONBOARDING_VERSION
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HistoryScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as ElsaFenApp
    private val now = System.currentTimeMillis()
    private val old = HistoryEntry("old query", now - 60_000)
    private val new = HistoryEntry("new query", now - 1_000)
    private val before by lazy { runBlocking { app.preferences.preferences.first() } }
    private fun s(id: Int) = app.getString(id)

    @Before fun open() {
        runBlocking { before; app.preferences.setHistoryEnabled(true); app.preferences.setOnboardingVersion(ONBOARDING_VERSION) }
        rule.waitUntil(5_000) { app.historyStore.enabled }
        app.historyStore.add(old)
        app.historyStore.add(new)
        // As a user gets there: Home's settings icon, then Settings' history entry.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription(s(R.string.settings_title)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(s(R.string.settings_title)).performClick()
        rule.onNodeWithText(s(R.string.settings_history_view)).performScrollTo().performClick()
    }

    @After fun restore() = runBlocking {
        app.historyStore.clear()
        app.preferences.setHistoryEnabled(before.historyEnabled)
        app.preferences.setOnboardingVersion(before.onboardingVersion)
    }

    @Test fun listsNewestFirstDeletesAndClears() {
        rule.onAllNodesWithContentDescription(s(R.string.history_delete)).assertCountEquals(2)[0].performClick()
        assertEquals(listOf(old), app.historyStore.list(now))
        rule.onNodeWithText(s(R.string.history_clear_all)).performClick()
        rule.onNodeWithText(s(R.string.history_empty)).assertExists()
        assertEquals(emptyList<HistoryEntry>(), app.historyStore.list(now))
    }

    @Test fun exportsAndImportsBackButNotInvalidJson() {
        val json = historyToJson(listOf(new, old))
        rule.onNodeWithText(s(R.string.history_export)).performClick()
        rule.onNodeWithText(json).assertExists()
        rule.onNodeWithText(s(R.string.settings_close)).performClick()
        rule.onNodeWithText(s(R.string.history_clear_all)).performClick()
        rule.onNodeWithText(s(R.string.history_import)).performClick()
        val field = rule.onNode(hasSetTextAction())
        val confirm = rule.onNode(hasText(s(R.string.history_import)) and hasClickAction() and hasAnyAncestor(isDialog()))
        field.performTextInput("not json")
        confirm.performClick()
        assertEquals(emptyList<HistoryEntry>(), app.historyStore.list(now))
        field.performTextClearance()
        field.performTextInput(json)
        confirm.performClick()
        rule.onNodeWithText(s(R.string.history_imported)).assertExists()
        assertEquals(listOf(old, new), app.historyStore.list(now).sortedBy { it.timestampMs })
    }
}
