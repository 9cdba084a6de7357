package org.elsafen.ui.settings

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.URI
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.elsafen.ElsaFenApp
import org.elsafen.MainActivity
import org.elsafen.R
import org.elsafen.engine.*
import org.elsafen.engine.rank.RankRule
import org.elsafen.server.*
import org.elsafen.stubs.StubEngines
import org.elsafen.ui.onboarding.ONBOARDING_VERSION
import org.elsafen.ui.prefs.elsaFenPrefsDataStore
import org.elsafen.ui.settings.SettingsTestTags as T
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as ElsaFenApp
    private fun s(id: Int) = app.getString(id)
    private fun prefs() = runBlocking { app.preferences.preferences.first() }
    private fun rules() = runBlocking { app.rankingPreferences.load() }
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(5_000, cond)
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    private fun confirm(id: Int) = rule.onNode(hasText(s(id)) and hasAnyAncestor(isDialog())).performClick()
    private fun field(i: Int = 0) = rule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[i]

    /** Reaches Settings from Home, as a user does. */
    @Before fun open() {
        restore()
        runBlocking { app.preferences.setOnboardingVersion(ONBOARDING_VERSION) }
        waitFor { rule.onAllNodesWithContentDescription(s(R.string.settings_title)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(s(R.string.settings_title)).performClick()
        waitFor { shown(s(R.string.settings_history)) }
    }

    @After fun restore() = runBlocking<Unit> { app.elsaFenPrefsDataStore.edit { it.clear() } }

    @Test fun switchIsStoredAndReadByServerPage() {
        rule.onNodeWithTag(T.SUMMARY_SWITCH).performScrollTo().assertIsOn().performClick()
        waitFor { !prefs().summaryEnabled }
        val server = SearchServer(userPreferences = app.preferences, rankingPreferences = app.rankingPreferences, appContext = app)
        try {
            val page = URI("http://127.0.0.1:${server.start(freeLoopbackPort())}/settings").toURL().readText()
            assertTrue("name=\"summary_enabled\"" in page && !Regex("name=\"summary_enabled\"[^>]*checked").containsMatchIn(page))
        } finally {
            server.stop()
        }
    }

    @Test fun networkAccessAsksFirst() {
        val switch = rule.onNodeWithTag(T.NETWORK_SWITCH).performScrollTo()
        switch.performClick()
        confirm(R.string.cancel)
        switch.assertIsOff()
        switch.performClick()
        confirm(R.string.settings_network_warning_confirm)
        waitFor { prefs().networkAccessEnabled && prefs().accessToken.isNotEmpty() }
        switch.assertIsOn()
    }

    @Test fun selectedLensScopesTheNextSearch() {
        val stub = StubEngines.start()
        try {
            val provider = EngineSearchProvider(
                app.engineCatalog, app.preferences, app.rankingPreferences, app.personalizationPreferences, Endpoints.at(stub.baseUrl),
            )
            fun hosts() = runBlocking { provider.search("kotlin") }.map { URI(it.url).host }.toSet()
            assertTrue(hosts().size > 1)
            click(s(R.string.settings_lens_add))
            field(0).performTextInput("Docs")
            field(1).performTextInput("kotlinlang.org")
            confirm(R.string.settings_key_save)
            waitFor { shown("Docs") }
            click("Docs")
            waitFor { rules().activeLens == "Docs" }
            assertEquals(setOf("kotlinlang.org"), hosts())
        } finally {
            stub.stop()
        }
    }

    @Test fun rulesExportAndImportBackButNotBadText() {
        click(s(R.string.settings_ranking_add_domain))
        field().performTextInput("https://www.Example.com/page")
        confirm(R.string.rank_block)
        waitFor { shown("example.com") }
        val json = runBlocking { app.rankingPreferences.exportJson() }
        click(s(R.string.settings_rules_export))
        rule.onNodeWithText(json).assertExists()
        confirm(R.string.settings_close)
        click(s(R.string.rank_normal))
        waitFor { rules().domainRules.isEmpty() }
        click(s(R.string.settings_rules_import))
        field().performTextInput("{not rules")
        confirm(R.string.settings_rules_import)
        field().assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))
        assertTrue(rules().domainRules.isEmpty())
        field().performTextClearance()
        field().performTextInput(json)
        confirm(R.string.settings_rules_import)
        waitFor { rules().domainRules == mapOf("example.com" to RankRule.BLOCK) }
    }
}
