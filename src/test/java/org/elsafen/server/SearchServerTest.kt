/*
 * Runs `SearchServer` on a loopback port with real DataStore preferences, an in-memory history and
 * `StubEngines`-backed search, and drives it over HTTP. `provider` wraps the engine provider and
 * appends one result with a script URL, so pages can be checked for never linking it. `send`
 * builds every request, adding the bearer token and a form body. After each test the server stops
 * and the preference store is cleared, so tests do not see each other's settings.
 */
package org.elsafen.server

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.elsafen.data.history.*
import org.elsafen.data.prefs.*
import org.elsafen.engine.*
import org.elsafen.engine.rank.RankRule
import org.elsafen.engine.sort.SortMode
import org.elsafen.engine.vertical.Vertical
import org.elsafen.server.suggest.HistorySuggestionsProvider
import org.elsafen.stubs.StubEngines
import org.elsafen.ui.prefs.*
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
    // History starts enabled so that searches are recorded; `settingsForms` relies on this.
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
    // Because `base` is lazy, the server starts on a free port at the first request.
    private val base by lazy { "http://127.0.0.1:${server.start(freeLoopbackPort())}" }

    // `runBlocking<Unit>` makes the method return `Unit`, which JUnit needs in a test hook.
    @After fun restore() = runBlocking<Unit> { server.stop(); context.elsaFenPrefsDataStore.edit { it.clear() } }

    /** POSTs [form] (or nothing, with [post]), else GETs; loopback callers need no token. */
    private fun send(path: String, vararg form: Pair<String, String>, post: Boolean = form.isNotEmpty(), host: String = base, token: String? = "secret") =
        http.send(HttpRequest.newBuilder(URI(host + path)).apply { token?.let { header("Authorization", "Bearer $it") } }
            .header("Content-Type", "application/x-www-form-urlencoded")
            .method(if (post) "POST" else "GET", HttpRequest.BodyPublishers.ofString(form.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }))
            .build(), HttpResponse.BodyHandlers.ofString())

    private fun body(path: String) = send(path).body()

    private fun queries() = history.list(System.currentTimeMillis()).map { it.query }

    private fun HttpResponse<String>.location() = headers().firstValue("Location").orElse("")

    @Test
    fun pagesSearchSuggestAndJson() {
        val page = body("/search?q=kotlin")
        // "9.9" comes from the `updateBanner` lambda given to the server, not from any feed.
        listOf("Results for “kotlin”", "https://kotlinlang.org/", "engines responded", "ElsaFen 9.9 is available.", "name=\"action\"").forEach {
            assertTrue(it, page.contains(it))
        }
        listOf(
            "/" to "Private, battery-friendly", "/search?q=%20" to "Enter a query to search.", "/suggest?q=kot" to "[\"kot\",[\"kotlin\"]]",
            "/opensearch.xml" to "$base/search?q={searchTerms}", "/api/search?q=kotlin" to "\"query\":\"kotlin\",\"results\":[{", "/ok" to "ok",
        ).forEach { (path, text) -> assertTrue(path, body(path).contains(text)) }
    }

    @Test
    fun clickLearnsAndPersonalizationMoves() = runBlocking {
        prefs.setPersonalizationEnabled(true)
        val page = body("/search?q=kotlin")
        // `rid` identifies this results page in its click links; `pos=0` redirects to the first
        // result's https address.
        val rid = Regex("rid=([0-9a-f]+)").find(page)!!.groupValues[1]
        assertTrue(send("/click?rid=$rid&pos=0").location().startsWith("https://"))
        // Unknown id, position past the end, and the unsafe (unlinked, last) result all go home.
        val unsafe = Regex("/click\\?rid=").findAll(page).count()
        listOf("nope&pos=0", "$rid&pos=99", "$rid&pos=$unsafe").forEach { assertEquals("/", send("/click?rid=$it").location()) }
        val export = body("/settings/personalization/export")
        // Reset zeroes the model, so the import below must bring the click count back to 1.
        send("/settings/personalization/reset", post = true)
        assertEquals(0, personal.load().totalClickedQueries)
        assertEquals("/settings?saved=1", send("/settings/personalization/import", "model" to export).location())
        assertEquals(1, personal.load().totalClickedQueries)
        // An empty object is refused: the redirect lacks `saved=1` and the model is unchanged.
        assertEquals("/settings", send("/settings/personalization/import", "model" to "{}").location())
    }

    @Test
    fun settingsForms() = runBlocking {
        // Engines missing from the form end up disabled, which is why "duckduckgo" must be off
        // afterwards.
        send("/settings", "sort_mode" to "date", "history_enabled" to "on", "engine_brave" to "on", "language" to "de")
        assertTrue(prefs.preferences.first().run { sortMode == "date" && historyEnabled && isEngineEnabled("brave") && !isEngineEnabled("duckduckgo") })
        assertTrue(body("/settings").contains("lang=\"de\""))
        send("/settings/lens", "name" to "docs", "include_domains" to "a.org, b.org")
        // The redirect re-encodes the query, with the space as "+" and the plus as "%2B".
        // `HttpClient` does not follow redirects by default, so no search runs here.
        assertEquals("/search?q=x+%2Bdocs", send("/lens", "lens" to "docs", "q" to "x +docs").location())
        assertEquals("docs" to listOf("a.org", "b.org"), ranking.load().run { activeLens to lenses.single().includeDomains })
        send("/settings/lens/remove", "name" to "docs")
        send("/settings/goggles", "goggles" to "! name: Tech\n\$boost,site=kotlinlang.org")
        assertEquals(listOf("Tech"), ranking.load().lenses.map { it.name })
        send("/settings/goggles/clear", post = true)
        send("/rule", "domain" to "kotlinlang.org", "action" to "block")
        assertTrue(ranking.load().run { lenses.isEmpty() && domainRules["kotlinlang.org"] == RankRule.BLOCK })
        // Blocking a domain removes its result from the next page.
        assertFalse(body("/search?q=kotlin").contains("https://kotlinlang.org/"))
        // The only search actually fetched so far is the one just above, so history holds that
        // query alone.
        assertEquals(listOf("kotlin"), queries())
        send("/settings/history/clear", post = true)
        assertTrue(queries().isEmpty())
        (0..50).forEach { history.add(HistoryEntry("q$it", System.currentTimeMillis())) }
        // Of the 51 entries, the newest, "q50", must be listed on the settings page.
        assertTrue(body("/settings").contains("q=q50"))
    }

    @Test
    fun refusals() {
        // Without stores the owner-only routes do not exist.
        val bare = SearchServer(provider).apply { start(freeLoopbackPort()) }
        assertEquals(404, send("/settings/history/clear", post = true, host = "http://127.0.0.1:${bare.boundPort}").statusCode())
        bare.stop()
        // Another host needs the token, and even with it gets nothing owner-only.
        val lan = NetworkInterface.networkInterfaces().toList().filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses().toList() }.first { it is Inet4Address }
        // Network access makes the server reachable at that address, not only on loopback.
        server.restart(freeLoopbackPort(), networkAccessEnabled = true)
        val remote = "http://${lan.hostAddress}:${server.boundPort}"
        // A missing token and a wrong token are both refused with 401.
        listOf(null, "wrong").forEach { assertEquals(401, send("/search?q=kotlin", host = remote, token = it).statusCode()) }
        // With the right token, a remote caller gets results but no settings links.
        assertFalse(send("/search?q=kotlin", host = remote).body().contains("/settings"))
        listOf("/settings", "/click?rid=x&pos=0").forEach { assertEquals(404, send(it, host = remote).statusCode()) }
        assertEquals(404, send("/rule", "domain" to "a.org", "action" to "pin", host = remote).statusCode())
        // None of the remote requests changed ranking rules or history.
        assertTrue(runBlocking { ranking.load() }.domainRules.isEmpty() && queries().isEmpty())
    }
}
