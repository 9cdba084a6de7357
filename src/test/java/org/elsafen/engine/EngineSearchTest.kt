package org.elsafen.engine

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import org.elsafen.data.prefs.PersonalizationPreferences
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.sort.SortMode
import org.elsafen.engine.vertical.Vertical
import org.elsafen.stubs.StubEngines
import org.elsafen.ui.prefs.PreferencesRepository
import org.elsafen.ui.prefs.PreferencesStore
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Keeps settings in memory, so the provider runs without Android. */
class MemStore : PreferencesStore {
    private val m = MutableStateFlow(mapOf<String, Any>())
    override fun getBoolean(key: String, defaultValue: Boolean): Flow<Boolean> = m.map { it[key] as? Boolean ?: defaultValue }
    override fun getString(key: String, defaultValue: String): Flow<String> = m.map { it[key] as? String ?: defaultValue }
    override suspend fun setBoolean(key: String, value: Boolean) { m.value += key to value }
    override suspend fun setString(key: String, value: String) { m.value += key to value }
    @Suppress("UNCHECKED_CAST")
    override fun getBooleanMap(key: String, defaults: Map<String, Boolean>) = m.map { it[key] as? Map<String, Boolean> ?: defaults }
    override suspend fun setBooleanMap(key: String, value: Map<String, Boolean>) { m.value += key to value }
}

// Robolectric even without Android calls: Ktor probes android.os.Build, which fails outside the sandbox.
@RunWith(AndroidJUnit4::class)
class EngineSearchTest {
    companion object {
        private val stub = StubEngines.start()

        @JvmStatic @AfterClass fun stop() = stub.stop()
    }

    private val store = MemStore()
    private val prefs = PreferencesRepository(store)
    private val ranking = RankingPreferences(store)
    private val endpoints = Endpoints.at(stub.baseUrl)

    private fun provider(adapter: HttpEngineAdapter = HttpEngineAdapter(endpoints)) =
        EngineSearchProvider(ENGINE_CATALOG, prefs, ranking, PersonalizationPreferences(store), endpoints, adapter)

    private fun search(q: String, p: EngineSearchProvider = provider()) = runBlocking { p.searchWithCorrection(q, SortMode.RELEVANCE, Vertical.WEB, true, null) }

    private fun enableAll() = runBlocking {
        prefs.setEngineEnabled("brave", true, mapOf("kagi" to true, "mojeek" to true))
        prefs.setApiKey("brave", "k1")
        prefs.setApiKey("mojeek", "k2")
    }

    @Test
    fun searchesEveryEngineMergesAndReportsFailures() {
        enableAll()
        val out = search("kotlin coroutines")
        assertTrue(out.results.take(3).any { it.title == "Kotlin coroutines guide" })
        assertTrue(out.results.all { r -> listOf("kotlin", "coroutines").any { it in "${r.title} ${r.snippet}".lowercase() } })
        assertEquals(out.results.size, out.results.map { it.url }.distinct().size)
        // Kagi has no key: reported failed while the others answer.
        assertEquals(mapOf("duckduckgo" to false, "brave" to false, "kagi" to true, "mojeek" to false), out.engines.associate { it.id to it.failed })
        assertEquals("Kotlin (programming language)", out.summary?.title)
        assertEquals("kotlin coroutines", search("kotlin corutines").didYouMean)
        val fixed = search("kotiln")
        assertEquals("kotlin", fixed.showingResultsFor)
        assertTrue(fixed.results.isNotEmpty())
        assertTrue(search("dune").mediaActions.map { it.category }.containsAll(MediaCategory.entries - MediaCategory.MUSIC))
    }

    @Test
    fun cutAnswerFailsTheEngineAndBadEndpointsGiveNoSuggestions() {
        val small = HttpEngineAdapter(endpoints, maxBytes = 64)
        assertEquals(64, small.get("${stub.baseUrl}/ac/?q=k").length)
        assertTrue(search("kotlin", provider(small)).engines.single().failed)
        assertTrue(runBlocking { UpstreamSuggestionsProvider(prefs, endpoints).suggest("kot", 5) }.contains("kotlin"))
        assertEquals(emptyList<String>(), runBlocking { UpstreamSuggestionsProvider(prefs, Endpoints.at("http://127.0.0.1:1")).suggest("kot", 5) })
    }
}
