package org.elsafen.ui.search

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.elsafen.ElsaFenApp
import org.elsafen.MainActivity
import org.elsafen.R
import org.elsafen.engine.rank.RankRule
import org.elsafen.stubs.StubEngines
import org.elsafen.ui.onboarding.ONBOARDING_VERSION
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// Tall enough that the first results are laid out below the controls and the engine status.
@Config(qualifiers = "w411dp-h1400dp")
@RunWith(AndroidJUnit4::class)
class SearchScreenTest {
    companion object {
        lateinit var stub: StubEngines

        // The app reads the endpoints when it is created, which is before any @Before.
        @JvmStatic @BeforeClass fun startStub() {
            stub = StubEngines.start()
            System.setProperty("elsafen.endpoints", stub.baseUrl)
        }

        @JvmStatic @AfterClass fun stopStub() {
            stub.stop()
            System.clearProperty("elsafen.endpoints")
        }
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as ElsaFenApp

    private fun text(id: Int) = app.getString(id)
    private fun shown(matcher: androidx.compose.ui.test.SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    @Before
    fun openSearchFromHome() {
        runBlocking { app.preferences.setOnboardingVersion(ONBOARDING_VERSION) }
        // Home's button label is padded after its icon.
        val button = hasText(text(R.string.home_search_button), substring = true)
        shown(button)
        rule.onNode(button).performClick()
        shown(hasTestTag(SearchTestTags.QUERY_FIELD))
    }

    @After
    fun restore() = runBlocking {
        app.rankingPreferences.setDomainRule("kotlinlang.org", RankRule.NORMAL)
        app.preferences.setOnboardingVersion(0)
    }

    private fun search(q: String) {
        rule.onNodeWithTag(SearchTestTags.QUERY_FIELD).performTextInput(q)
        rule.onNodeWithTag(SearchTestTags.SUBMIT).performClick()
    }

    @Test
    fun typedQueryShowsTheStandInsResultsAndBlockHidesADomain() {
        search("kotlin")
        shown(hasText("https://kotlinlang.org/docs/coroutines-guide.html"))
        shown(hasTestTag(SearchTestTags.ENGINE_STATUS))
        rule.onAllNodesWithContentDescription("${text(R.string.rank_menu)} kotlinlang.org")[0].performClick()
        rule.onNodeWithText(text(R.string.rank_block)).performClick()
        shown(hasText("https://developer.android.com/kotlin"))
        rule.waitUntil(10_000) {
            rule.onAllNodes(hasText("kotlinlang.org", substring = true)).fetchSemanticsNodes().isEmpty()
        }
    }

    @Test
    fun failedEnginesShowTheErrorAndRetrySearchesAgain() {
        val port = stub.port
        stub.stop()
        search("coffee")
        shown(hasTestTag(SearchTestTags.ERROR))
        shown(hasText(text(R.string.engine_status_failed), substring = true))
        stub = StubEngines.start(port)
        rule.onNodeWithTag(SearchTestTags.RETRY).performClick()
        shown(hasText("https://en.wikipedia.org/wiki/Coffee"))
    }
}
