package org.elsafen.ui.settings

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.elsafen.ElsaFenApp
import org.elsafen.MainActivity
import org.elsafen.R
import org.elsafen.engine.Endpoints
import org.elsafen.engine.EngineSearchProvider
import org.elsafen.engine.rank.RankRule
import org.elsafen.server.SearchServer
import org.elsafen.server.freeLoopbackPort
import org.elsafen.stubs.StubEngines
import org.elsafen.ui.onboarding.ONBOARDING_VERSION
import org.elsafen.ui.prefs.elsaFenPrefsDataStore
import org.elsafen.ui.settings.SettingsTestTags as T
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as ElsaFenApp
    private val inDialog = hasAnyAncestor(isDialog())

    private fun text(id: Int) = app.getString(id)
    private fun prefs() = runBlocking { app.preferences.preferences.first() }
    private fun rules() = runBlocking { app.rankingPreferences.load() }
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(5_000, cond)
    private fun shown(s: String) = rule.onAllNodesWithText(s).fetchSemanticsNodes().isNotEmpty()
    private fun click(s: String) = rule.onNodeWithText(s).performScrollTo().performClick()
    private fun field(i: Int = 0) = rule.onAllNodes(hasSetTextAction() and inDialog)[i]

    /** Reaches Settings from Home, as a user does. */
    @Before
    fun open() {
        restore()
        runBlocking { app.preferences.setOnboardingVersion(ONBOARDING_VERSION) }
        waitFor { rule.onAllNodesWithContentDescription(text(R.string.settings_title)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(text(R.string.settings_title)).performClick()
        waitFor { shown(text(R.string.settings_history)) }
    }

    @After
    fun restore() = runBlocking<Unit> { app.elsaFenPrefsDataStore.edit { it.clear() } }

    @Test
    fun switchIsStoredSurvivesRestartAndReachesServerPage() {
        rule.onNodeWithTag(T.SUMMARY_SWITCH).performScrollTo().assertIsOn().performClick()
        waitFor { !prefs().summaryEnabled }
        rule.activityRule.scenario.recreate()
        waitFor { shown(text(R.string.settings_summary)) }
        rule.onNodeWithTag(T.SUMMARY_SWITCH).assertIsOff()
        val server = SearchServer(userPreferences = app.preferences, rankingPreferences = app.rankingPreferences, appContext = app)
        try {
            val page = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI("http://127.0.0.1:${server.start(freeLoopbackPort())}/settings")).build(),
                HttpResponse.BodyHandlers.ofString(),
            ).body()
            assertTrue(page.contains("name=\"summary_enabled\""))
            assertFalse(Regex("name=\"summary_enabled\"[^>]*checked").containsMatchIn(page))
        } finally {
            server.stop()
        }
    }

    @Test
    fun networkAccessAsksFirstThenShowsToken() {
        val switch = rule.onNodeWithTag(T.NETWORK_SWITCH).performScrollTo()
        switch.performClick()
        rule.onNodeWithText(text(R.string.settings_network_warning_title)).assertExists()
        rule.onNodeWithText(text(R.string.cancel)).performClick()
        switch.assertIsOff()
        assertFalse(prefs().networkAccessEnabled)
        switch.performClick()
        rule.onNodeWithText(text(R.string.settings_network_warning_confirm)).performClick()
        waitFor { prefs().networkAccessEnabled && prefs().accessToken.length >= 40 }
        switch.assertIsOn()
        click(text(R.string.settings_zk_setup))
        rule.onNodeWithText(text(R.string.settings_zk_continue)).performClick()
        rule.onNodeWithText("Authorization: Bearer ${prefs().accessToken}").assertExists()
        rule.onNode(hasText(text(R.string.setup_copy)) and inDialog).performClick()
        waitFor { shown(text(R.string.setup_copied)) }
    }

    @Test
    fun selectedLensScopesTheNextSearch() {
        val stub = StubEngines.start()
        try {
            val provider = EngineSearchProvider(
                app.engineCatalog, app.preferences, app.rankingPreferences, app.personalizationPreferences, Endpoints.at(stub.baseUrl),
            )
            fun hosts() = runBlocking { provider.search("kotlin") }.map { URI(it.url).host }
            assertTrue(hosts().any { it != "kotlinlang.org" })
            click(text(R.string.settings_lens_add))
            field(0).performTextInput("Docs")
            field(1).performTextInput("kotlinlang.org")
            rule.onNode(hasText(text(R.string.settings_key_save)) and inDialog).performClick()
            waitFor { shown("Docs") }
            click("Docs")
            waitFor { rules().activeLens == "Docs" }
            rule.onNodeWithText(text(R.string.settings_lens_active)).assertExists()
            val scoped = hosts()
            assertTrue(scoped.isNotEmpty() && scoped.all { it == "kotlinlang.org" })
        } finally {
            stub.stop()
        }
    }

    @Test
    fun rulesExportRefuseBadImportAndImportBack() {
        click(text(R.string.settings_ranking_add_domain))
        field().performTextInput("https://www.Example.com/page")
        rule.onNodeWithText(text(R.string.rank_block)).performClick()
        waitFor { shown("example.com") }
        val json = runBlocking { app.rankingPreferences.exportJson() }
        click(text(R.string.settings_rules_export))
        rule.onNodeWithText(json).assertExists()
        rule.onNodeWithText(text(R.string.settings_close)).performClick()
        click(text(R.string.rank_normal))
        waitFor { shown(text(R.string.settings_ranking_domains_empty)) }

        click(text(R.string.settings_rules_import))
        val confirm = hasText(text(R.string.settings_rules_import)) and inDialog
        field().performTextInput("{not rules")
        rule.onNode(confirm).performClick()
        waitFor { rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(text(R.string.settings_rules_paste_title)).assertExists()
        assertTrue(rules().domainRules.isEmpty())

        field().performTextClearance()
        field().performTextInput(json)
        rule.onNode(confirm).performClick()
        waitFor { shown("example.com") }
        assertEquals(mapOf("example.com" to RankRule.BLOCK), rules().domainRules)
    }
}
