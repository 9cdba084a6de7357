package org.elsafen.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.elsafen.ElsaFenApp
import org.elsafen.engine.EngineSearchProvider
import org.elsafen.engine.Endpoints
import org.elsafen.engine.rank.Lens
import org.elsafen.engine.rank.Personalizer
import org.elsafen.engine.rank.RankRule
import org.elsafen.engine.rank.RankingRules
import org.elsafen.engine.sort.SortMode
import org.elsafen.engine.vertical.Vertical
import org.elsafen.server.SearchResult
import org.elsafen.stubs.StubEngines
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StoresTest {
    private val app = ApplicationProvider.getApplicationContext<ElsaFenApp>()

    @After
    fun clear() = runBlocking {
        app.rankingPreferences.save(RankingRules.EMPTY)
        app.personalizationPreferences.reset()
        app.preferences.setLanguage("")
    }

    @Test
    fun storesRoundTripAndRefuseBadImports() = runBlocking {
        app.preferences.setLanguage("uk")
        assertEquals("uk", app.preferences.preferences.first().language)

        val ranking = app.rankingPreferences
        ranking.setDomainRule("www.Example.com", RankRule.PIN)
        ranking.upsertLens(Lens("News", includeDomains = listOf("bbc.co.uk")))
        val rules = ranking.exportJson()
        ranking.save(RankingRules.EMPTY)
        assertTrue(ranking.importJson(rules))
        assertEquals(RankingRules(mapOf("example.com" to RankRule.PIN), listOf(Lens("News", includeDomains = listOf("bbc.co.uk")))), ranking.load())

        val personal = app.personalizationPreferences
        val model = personal.load()
        Personalizer.updateFromClick(model, listOf(SearchResult("a", "https://a.com"), SearchResult("b", "https://b.com")), 1, listOf("x"), 0)
        personal.save(model)
        val exported = personal.exportJson()
        personal.reset()
        assertTrue(personal.load().isEmpty)
        assertTrue(personal.importJson(exported))
        assertEquals(1, personal.load().totalClickedQueries)
        // Bad or swapped files are refused and change nothing.
        assertFalse(ranking.importJson("{not json") || ranking.importJson(exported) || personal.importJson(rules) || personal.importJson("[]"))
        assertEquals(rules, ranking.exportJson())
        assertEquals(exported, personal.exportJson())
    }

    @Test
    fun searchFromTheAppsObjectsFollowsStoredRules() = runBlocking {
        val stub = StubEngines.start()
        try {
            val provider = EngineSearchProvider(app.engineCatalog, app.preferences, app.rankingPreferences, app.personalizationPreferences, Endpoints.at(stub.baseUrl))
            suspend fun domains() = provider.searchWithCorrection("kotlin", SortMode.RELEVANCE, Vertical.WEB, true, null).results.map { it.domain }
            assertTrue(domains().first() != "en.wikipedia.org")
            app.rankingPreferences.setDomainRule("wikipedia.org", RankRule.PIN)
            app.rankingPreferences.setDomainRule("kotlinlang.org", RankRule.BLOCK)
            val ranked = domains()
            assertEquals("en.wikipedia.org", ranked.first())
            assertTrue("kotlinlang.org" !in ranked && ranked.size > 2)
        } finally {
            stub.stop()
        }
    }
}
