/*
 * Exercises `EngineSearchProvider` and the preference stores against `StubEngines`, with
 * `MemStore` as the only storage. `MemStore` keeps every key in one map inside a
 * `MutableStateFlow`, and each read is a flow mapped from it, so later writes reach flows already
 * being collected. The first test covers enabling engines, API keys, merged results, failure
 * flags, summary, spelling corrections, media actions, the response size cap and suggestions. The
 * second round-trips language, ranking rules and personalization through their JSON export and
 * import.
 */
package org.elsafen.engine

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import org.elsafen.data.prefs.PersonalizationPreferences
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.rank.*
import org.elsafen.stubs.StubEngines
import org.elsafen.ui.prefs.PreferencesRepository
import org.elsafen.ui.prefs.PreferencesStore
import org.junit.AfterClass
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith

/** Keeps settings in memory, so the stores and the provider run without Android. */
class MemStore : PreferencesStore {
    private val m = MutableStateFlow(mapOf<String, Any>())
    @Suppress("UNCHECKED_CAST")
    private fun <T> read(key: String, default: T) = m.map { (it[key] ?: default) as T }
    override fun getBoolean(key: String, defaultValue: Boolean) = read(key, defaultValue)
    override fun getString(key: String, defaultValue: String) = read(key, defaultValue)
    override fun getBooleanMap(key: String, defaults: Map<String, Boolean>) = read(key, defaults)
    /**
     * Assigning a new map, rather than mutating the old one, is what makes the `StateFlow` emit.
     */
    override suspend fun setBoolean(key: String, value: Boolean) { m.value += key to value }
    override suspend fun setString(key: String, value: String) { m.value += key to value }
    override suspend fun setBooleanMap(key: String, value: Map<String, Boolean>) { m.value += key to value }
}

// Robolectric because Ktor probes android.os.Build, which fails outside the sandbox.
@RunWith(AndroidJUnit4::class)
class EngineSearchTest {
    companion object {
        /**
         * One `StubEngines` server serves the whole class and is stopped after the last test.
         */
        private val stub = StubEngines.start()

        @JvmStatic @AfterClass fun stop() = stub.stop()
    }

    private val store = MemStore()
    private val prefs = PreferencesRepository(store)
    private val ranking = RankingPreferences(store)
    private val personal = PersonalizationPreferences(store)
    private val endpoints = Endpoints.at(stub.baseUrl)

    /**
     * A fresh provider is built on every call, so each search reads the current preferences.
     * Passing `adapter` swaps only the HTTP layer.
     */
    private suspend fun search(q: String, adapter: HttpEngineAdapter = HttpEngineAdapter(endpoints)) =
        EngineSearchProvider(ENGINE_CATALOG, prefs, ranking, personal, endpoints, adapter).searchWithCorrection(q)

    @Test
    fun searchesMergesAndReportsFailures() = runBlocking {
        prefs.setEngineEnabled("brave", true, mapOf("kagi" to true, "mojeek" to true))
        prefs.setApiKey("brave", "k1")
        prefs.setApiKey("mojeek", "k2")
        val out = search("kotlin coroutines")
        assertTrue(out.results.take(3).any { it.title == "Kotlin coroutines guide" })
        // Merging must leave no URL twice: the list size equals the number of distinct URLs.
        assertEquals(out.results.size, out.results.map { it.url }.distinct().size)
        // Kagi has no key: reported failed while the others answer.
        assertEquals(listOf(false, false, true, false), out.engines.map { it.failed })
        assertEquals("Kotlin (programming language)", out.summary?.title)
        // The first misspelling is offered as a suggestion, while the second is searched under its
        // correction.
        assertEquals("kotlin coroutines", search("kotlin corutines").didYouMean)
        assertEquals("kotlin", search("kotiln").showingResultsFor)
        // Every media category except `MUSIC` must be offered for this query.
        assertTrue(search("dune").mediaActions.map { it.category }.containsAll(MediaCategory.entries - MediaCategory.MUSIC))
        // An answer past the cap is cut, so that engine fails.
        val small = HttpEngineAdapter(endpoints, maxBytes = 64)
        // With a 64-byte cap, even the short suggestion answer comes back cut to exactly 64
        // characters.
        assertEquals(64, small.get("${stub.baseUrl}/ac?q=c").length)
        assertTrue(search("kotlin", small).engines.all { it.failed })
        assertTrue(UpstreamSuggestionsProvider(prefs, endpoints).suggest("kot", 5).contains("kotlin"))
    }

    @Test
    fun storesRoundTripAndRefuseBadImports() = runBlocking {
        prefs.setLanguage("uk")
        assertEquals("uk", prefs.preferences.first().language)
        ranking.setDomainRule("www.Example.com", RankRule.PIN)
        val rules = ranking.exportJson()
        // Emptying the rules before import proves that the import restores them rather than
        // leaving them in place.
        ranking.save(RankingRules.EMPTY)
        assertTrue(ranking.importJson(rules))
        assertEquals(mapOf("example.com" to RankRule.PIN), ranking.load().domainRules)
        personal.save(PersonalizationModel(totalClickedQueries = 1))
        val model = personal.exportJson()
        personal.reset()
        assertTrue(personal.importJson(model))
        // Bad or swapped files are refused and change nothing.
        assertFalse(ranking.importJson("{not json") || ranking.importJson(model) || personal.importJson(rules) || personal.importJson("[]"))
        assertEquals(rules, ranking.exportJson())
        assertEquals(model, personal.exportJson())
    }
}
