package org.elsafen.server

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.elsafen.data.history.InMemoryHistoryStore
import org.elsafen.data.prefs.PersonalizationPreferences
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.ENGINE_CATALOG
import org.elsafen.engine.Endpoints
import org.elsafen.engine.EngineSearchProvider
import org.elsafen.engine.rank.RankRule
import org.elsafen.engine.sort.SortMode
import org.elsafen.engine.vertical.Vertical
import org.elsafen.server.suggest.HistorySuggestionsProvider
import org.elsafen.stubs.StubEngines
import org.elsafen.ui.prefs.DataStorePreferencesStore
import org.elsafen.ui.prefs.PreferencesRepository
import org.elsafen.ui.prefs.elsaFenPrefsDataStore
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import java.net.*
import java.net.http.*

@RunWith(AndroidJUnit4::class)
class SearchServerTest {
    companion object {
        private val stub = StubEngines.start()

        @JvmStatic @AfterClass fun stopStub() = stub.stop()
    }

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val store = DataStorePreferencesStore(context)
    private val prefs = PreferencesRepository(store)
    private val ranking = RankingPreferences(store)
    private val personal = PersonalizationPreferences(store)
    private val history = InMemoryHistoryStore().apply { enabled = true }
    private val engines = EngineSearchProvider(ENGINE_CATALOG, prefs, ranking, personal, Endpoints.at(stub.baseUrl))

    // The stand-in's answers plus one result whose URL must never be followed.
    private val provider = object : SearchResultProvider by engines {
        override suspend fun searchWithCorrection(query: String, sortMode: SortMode, vertical: Vertical, personalize: Boolean, activeLensOverride: String?) =
            engines.searchWithCorrection(query, sortMode, vertical, personalize, activeLensOverride)
                .let { it.copy(results = it.results + SearchResult("Bad", "javascript:alert(1)")) }
    }
    private val server = SearchServer(
        provider, suggestionsProvider = HistorySuggestionsProvider(history), rankingPreferences = ranking,
        userPreferences = prefs, historyStore = history, personalizationPreferences = personal,
        personalizationEnabled = { prefs.personalizationEnabled() }, updateBanner = { "9.9" to "https://example.org/r" },
        accessToken = { "secret" }, appContext = context, engineCatalog = ENGINE_CATALOG,
    )
    private val http = HttpClient.newHttpClient()
    private var base = ""

    @Before
    fun start() {
        base = "http://127.0.0.1:${server.start(freeLoopbackPort())}"
    }

    @After
    fun stop() {
        server.stop()
        runBlocking { context.elsaFenPrefsDataStore.edit { it.clear() } }
    }

    private fun get(path: String, host: String = base, token: String? = null): HttpResponse<String> =
        http.send(HttpRequest.newBuilder(URI(host + path)).apply { token?.let { header("Authorization", "Bearer $it") } }.build(),
            HttpResponse.BodyHandlers.ofString())

    private fun post(path: String, vararg form: Pair<String, String>, host: String = base): HttpResponse<String> =
        http.send(HttpRequest.newBuilder(URI(host + path)).header("Authorization", "Bearer secret").header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(form.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }))
            .build(), HttpResponse.BodyHandlers.ofString())

    private fun HttpResponse<String>.location() = headers().firstValue("Location").orElse("")

    @Test
    fun homeSearchAndHistory() {
        assertTrue(get("/").body().contains("Private, battery-friendly"))
        val page = get("/search?q=kotlin").body()
        listOf("Results for “kotlin”", "https://kotlinlang.org/", "engines responded", "ElsaFen 9.9 is available.", "name=\"action\"").forEach {
            assertTrue(it, page.contains(it))
        }
        assertEquals(listOf("kotlin"), history.list(System.currentTimeMillis()).map { it.query })
        assertTrue(get("/search?q=%20").body().contains("Enter a query to search."))
        assertEquals("ok", get("/ok").body())
    }

    @Test
    fun clickRedirectsAndLearns() = runBlocking {
        prefs.setPersonalizationEnabled(true)
        val page = get("/search?q=kotlin").body()
        val rid = Regex("rid=([0-9a-f]+)").find(page)!!.groupValues[1]
        assertTrue(get("/click?rid=$rid&pos=0").location().startsWith("https://"))
        assertEquals(1, personal.load().totalClickedQueries)
        // Unknown id, position past the end, and the unsafe (unlinked, last) result all go home.
        val bad = Regex("/click\\?rid=").findAll(page).count()
        listOf("/click?rid=nope&pos=0", "/click?rid=$rid&pos=99", "/click?rid=$rid&pos=$bad").forEach { assertEquals("/", get(it).location()) }
    }

    @Test
    fun settingsForms() = runBlocking {
        assertTrue(get("/settings").body().contains("engine_brave"))
        val saved = post("/settings", "sort_mode" to "date", "ai_slop_mode" to "hide", "history_enabled" to "on", "engine_brave" to "on", "language" to "de")
        assertEquals("/settings?saved=1", saved.location())
        val p = prefs.preferences.first()
        assertEquals(listOf("date", "hide", "de"), listOf(p.sortMode, p.aiSlopMode, p.language))
        assertTrue(p.historyEnabled && p.isEngineEnabled("brave") && !p.isEngineEnabled("duckduckgo"))
        post("/settings/lens", "name" to "docs", "include_domains" to "a.org, b.org")
        assertEquals(listOf("a.org", "b.org"), ranking.load().lenses.single().includeDomains)
        assertEquals("/search?q=x+%2Bdocs", post("/lens", "lens" to "docs", "q" to "x +docs").location())
        assertEquals("docs", ranking.load().activeLens)
        post("/settings/lens/remove", "name" to "docs")
        assertTrue(ranking.load().lenses.isEmpty())
        post("/settings/goggles", "goggles" to "! name: Tech\n\$boost,site=kotlinlang.org")
        assertEquals(listOf("Tech"), ranking.load().lenses.map { it.name })
        post("/settings/goggles/clear")
        assertTrue(ranking.load().lenses.isEmpty())
        post("/rule", "domain" to "kotlinlang.org", "action" to "block", "q" to "k")
        assertEquals(RankRule.BLOCK, ranking.load().domainRules["kotlinlang.org"])
        assertTrue(!get("/search?q=kotlin").body().contains("https://kotlinlang.org/"))
        get("/search?q=kotlin")
        post("/settings/history/clear")
        assertTrue(history.list(System.currentTimeMillis()).isEmpty())
        assertTrue(get("/settings?saved=1").body().contains("lang=\"de\""))
    }

    @Test
    fun suggestOpenSearchAndJson() {
        get("/search?q=kotlin%20flow")
        assertEquals("[\"kot\",[\"kotlin flow\"]]", get("/suggest?q=kot").body())
        assertEquals("[\"\",[]]", get("/suggest?q=").body())
        assertTrue(get("/opensearch.xml").body().contains("$base/search?q={searchTerms}"))
        val json = get("/api/search?q=kotlin").body()
        assertTrue(json, json.contains("\"query\":\"kotlin\"") && json.contains("https://kotlinlang.org/"))
    }

    @Test
    fun exportImportAndReset() = runBlocking {
        prefs.setPersonalizationEnabled(true)
        val rid = Regex("rid=([0-9a-f]+)").find(get("/search?q=kotlin").body())!!.groupValues[1]
        get("/click?rid=$rid&pos=0")
        val export = get("/settings/personalization/export")
        assertTrue(export.headers().firstValue("Content-Disposition").get().contains("attachment"))
        post("/settings/personalization/reset")
        assertEquals(0, personal.load().totalClickedQueries)
        post("/settings/personalization/import", "model" to "not json")
        assertEquals(0, personal.load().totalClickedQueries)
        post("/settings/personalization/import", "model" to export.body())
        assertEquals(1, personal.load().totalClickedQueries)
    }

    @Test
    fun refusals() {
        // Without stores the owner-only routes do not exist; search still works in English.
        val bare = SearchServer(provider)
        val port = bare.start(freeLoopbackPort())
        try {
            val other = "http://127.0.0.1:$port"
            listOf("/settings", "/settings/personalization/export").forEach { assertEquals(404, get(it, other).statusCode()) }
            assertTrue(get("/search?q=kotlin", other).body().contains("Results for “kotlin”"))
        } finally {
            bare.stop()
        }
        // Another host: the token is required, and even with it nothing owner-only is served.
        val lan = NetworkInterface.networkInterfaces().toList().flatMap { it.inetAddresses().toList() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
        Assume.assumeTrue(lan != null)
        server.restart(freeLoopbackPort(), networkAccessEnabled = true)
        val remote = "http://${lan!!.hostAddress}:${server.boundPort}"
        assertEquals(401, get("/search?q=kotlin", remote).statusCode())
        assertEquals(401, get("/search?q=kotlin", remote, "wrong").statusCode())
        val page = get("/search?q=kotlin", remote, "secret").body()
        assertTrue(page.contains("https://kotlinlang.org/") && !page.contains("/click?") && !page.contains("/settings"))
        listOf("/settings", "/click?rid=x&pos=0").forEach { assertEquals(404, get(it, remote, "secret").statusCode()) }
        assertEquals(404, post("/rule", "domain" to "a.org", "action" to "pin", host = remote).statusCode())
        assertTrue(runBlocking { ranking.load() }.domainRules.isEmpty() && history.list(System.currentTimeMillis()).isEmpty())
    }
}
