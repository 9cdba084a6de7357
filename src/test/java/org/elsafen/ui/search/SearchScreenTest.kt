package org.elsafen.ui.search

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.elsafen.ElsaFenApp
import org.elsafen.MainActivity
import org.elsafen.R
import org.elsafen.engine.rank.RankRule
import org.elsafen.stubs.StubEngines
import org.elsafen.ui.onboarding.ONBOARDING_VERSION
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Searches typed on the screen opened from Home, answered by the stand-in engines. */
@Config(qualifiers = "w411dp-h1400dp") // tall enough to lay out the first results below the controls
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

    @After fun restore() = runBlocking {
        app.rankingPreferences.setDomainRule("kotlinlang.org", RankRule.NORMAL)
        app.preferences.setOnboardingVersion(0)
    }

    private fun count(matcher: SemanticsMatcher) = rule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().size
    private fun shown(matcher: SemanticsMatcher) = rule.waitUntil(10_000) { count(matcher) > 0 }

    /** Opens Search from Home (whose button label is padded after its icon) and submits [query]. */
    private fun search(query: String) {
        runBlocking { app.preferences.setOnboardingVersion(ONBOARDING_VERSION) }
        val button = hasText(app.getString(R.string.home_search_button), substring = true)
        shown(button)
        rule.onNode(button).performClick()
        rule.onNodeWithTag(SearchTestTags.QUERY_FIELD).performTextInput(query)
        rule.onNodeWithTag(SearchTestTags.SUBMIT).performClick()
    }

    @Test fun typedQueryShowsTheStandInsResultsAndBlockHidesADomain() {
        search("kotlin")
        shown(hasText("https://kotlinlang.org/docs/coroutines-guide.html"))
        rule.onAllNodesWithContentDescription("${app.getString(R.string.rank_menu)} kotlinlang.org")[0].performClick()
        rule.onNodeWithText(app.getString(R.string.rank_block)).performClick()
        // Loading shows no result, so only the next results can pass.
        rule.waitUntil(10_000) { count(hasText("kotlinlang.org", true)) == 0 && count(hasText("https://developer.android.com/kotlin")) > 0 }
    }

    @Test fun failedEnginesShowTheErrorAndRetrySearchesAgain() {
        val port = stub.port
        stub.stop()
        search("coffee")
        shown(hasTestTag(SearchTestTags.RETRY))
        stub = StubEngines.start(port)
        rule.onNodeWithTag(SearchTestTags.RETRY).performClick()
        shown(hasText("https://en.wikipedia.org/wiki/Coffee"))
    }
}
