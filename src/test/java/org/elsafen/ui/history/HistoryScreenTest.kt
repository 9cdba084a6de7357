/*
 * Drives the History screen from Settings with two entries one millisecond apart. Export must show
 * exactly `historyToJson` of the newest-first list, deleting the second row must remove the older
 * entry, and clearing must empty the list. Import is then tried with text that is not JSON, which
 * must keep the dialog's import button disabled. It is then tried with the exported JSON, which
 * must show the imported toast and restore both entries in order.
 */
package org.elsafen.ui.history

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.elsafen.ElsaFenApp
import org.elsafen.MainActivity
import org.elsafen.R
import org.elsafen.data.history.HistoryEntry
import org.elsafen.ui.onboarding.ONBOARDING_VERSION
import org.elsafen.ui.prefs.elsaFenPrefsDataStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

/** History opened from Settings: listed newest first, one entry deleted, cleared, exported and imported back. */
@RunWith(AndroidJUnit4::class)
class HistoryScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @After fun restore() = runBlocking<Unit> { rule.activity.elsaFenPrefsDataStore.edit { it.clear() } }

    @Test fun listsDeletesClearsExportsAndImportsBack() {
        val app = rule.activity.application as ElsaFenApp
        fun s(id: Int) = app.getString(id)
        fun node(id: Int) = rule.onNodeWithText(s(id))
        runBlocking { app.preferences.setHistoryEnabled(true); app.preferences.setOnboardingVersion(ONBOARDING_VERSION) }
        val settings = hasContentDescription(s(R.string.settings_title))
        // Entries are added only after the store reports history enabled and Home is showing.
        rule.waitUntil(10_000) { app.historyStore.enabled && rule.onAllNodes(settings).fetchSemanticsNodes().isNotEmpty() }
        val now = System.currentTimeMillis()
        val old = HistoryEntry("old", now - 1)
        val new = HistoryEntry("new", now)
        listOf(old, new).forEach(app.historyStore::add)
        rule.onNode(settings).performClick()
        node(R.string.settings_history_view).performScrollTo().performClick()

        val json = historyToJson(listOf(new, old))
        node(R.string.history_export).performClick()
        rule.onNodeWithText(json).assertExists()
        // Index 1 is the second row, which holds the older entry because the list is newest first.
        rule.onAllNodesWithContentDescription(s(R.string.history_delete))[1].performClick()
        assertEquals(listOf(new), app.historyStore.list(now))
        node(R.string.history_clear_all).performClick()
        node(R.string.history_empty).assertExists()

        node(R.string.history_import).performClick()
        val field = rule.onNode(hasSetTextAction())
        // The dialog's confirm button has the same text as the screen's import button, so it is
        // picked out as the clickable one inside a dialog.
        val confirm = rule.onNode(hasText(s(R.string.history_import)) and hasClickAction() and hasAnyAncestor(isDialog()))
        field.performTextInput("not json")
        confirm.assertIsNotEnabled()
        field.performTextClearance()
        // The field is cleared first, so the import parses only the exported JSON.
        field.performTextInput(json)
        confirm.performClick()
        assertEquals(s(R.string.history_imported), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(new, old), app.historyStore.list(now))
    }
}
