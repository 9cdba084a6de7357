package org.elsafen.server

import android.content.Context
import android.content.res.Configuration
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.http.formUrlEncode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.acceptLanguageItems
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonArray
import kotlinx.serialization.json.buildJsonArray
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.sort.SortMode
import org.elsafen.engine.vertical.Vertical
import org.elsafen.i18n.SupportedLocales
import org.elsafen.ui.prefs.PreferencesRepository
import kotlinx.coroutines.flow.first
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URI
import java.security.SecureRandom

/** One engine's part of the status line, on the results page and the native screen alike. */
internal fun ServedText.engineStatus(e: EngineStatus): String =
    when { e.failed -> engineFailed; e.resultCount == 0 -> engineNoResults; else -> engineResultCount(e.resultCount) }

/** Sort values the forms may submit. */
internal val VALID_SORTS: Set<String> = SortMode.entries.map { it.value }.toSet()

/** AI-slop modes the forms may submit. */
internal val VALID_SLOP: Set<String> = setOf("off", "downrank", "hide")

/** Loopback only, unless network access is on; then every interface (the wildcard address). */
internal fun bindHost(networkAccessEnabled: Boolean): String = if (networkAccessEnabled) "0.0.0.0" else "127.0.0.1"

/** True when nothing listens on [port] of the loopback interface. */
internal fun isLoopbackPortFree(port: Int): Boolean = runCatching {
    ServerSocket().use { it.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port)) }
}.isSuccess

/** A port the system reports free on loopback right now. */
internal fun freeLoopbackPort(): Int = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }

/** The owner is the device itself: the TCP peer is a loopback address (no forwarded headers are trusted). */
internal fun ApplicationCall.isOwnerRequest(): Boolean =
    runCatching { InetAddress.getByName(request.local.remoteAddress).isLoopbackAddress }.getOrDefault(false)

/** Settings exist only for the owner and only when both stores are present. */
internal fun settingsAvailable(rankingPreferences: RankingPreferences?, userPreferences: PreferencesRepository?, call: ApplicationCall): Boolean =
    rankingPreferences != null && userPreferences != null && call.isOwnerRequest()

/** Labels in the stored language, else the browser's first supported one, else the device's. */
internal suspend fun servedText(appContext: Context?, userPreferences: PreferencesRepository?, call: ApplicationCall): ServedText {
    val stored = userPreferences?.language().orEmpty()
    val tag = SupportedLocales.normalizeTag(
        stored.ifBlank {
            call.request.acceptLanguageItems().map { it.value }.firstOrNull { SupportedLocales.isSupported(it) }
                ?: appContext?.resources?.configuration?.locales?.get(0)?.toLanguageTag().orEmpty()
        },
    ).takeIf { SupportedLocales.isSupported(it) } ?: SupportedLocales.tags.first()
    val res = appContext?.let { ctx ->
        val config = Configuration(ctx.resources.configuration).apply { setLocale(SupportedLocales.javaLocaleFor(tag)) }
        ctx.createConfigurationContext(config).resources
    }
    return ServedText(tag, SupportedLocales.isRtl(tag), res)
}

/** The `sort` parameter wins; news defaults to date order; otherwise the stored sort mode. */
internal suspend fun resolveSort(preferences: PreferencesRepository?, sortParam: String?, vertical: Vertical): SortMode =
    SortMode.fromValue(sortParam)
        ?: if (vertical == Vertical.NEWS) SortMode.DATE
        else SortMode.fromValue(preferences?.sortMode?.first()) ?: SortMode.FRESH_RELEVANT

/** Stores the rendered results under a fresh unguessable id, so `/click` links carry no URL. */
internal fun registerRender(cache: RenderCache, rng: SecureRandom, query: String, results: List<SearchResult>): String {
    val id = ByteArray(16).also { rng.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    synchronized(cache) { cache[id] = RenderedResults(query, results.map { it.url to it }) }
    return id
}

/** Answers 404 and returns false unless the owner asks and [store] exists. */
internal suspend fun guardMutation(call: ApplicationCall, store: Any?): Boolean {
    if (store != null && call.isOwnerRequest()) return true
    call.respondText("Not found", status = HttpStatusCode.NotFound)
    return false
}

/** [guardMutation] for the user preferences. */
internal suspend fun guardPrefs(call: ApplicationCall, userPreferences: PreferencesRepository?): Boolean =
    guardMutation(call, userPreferences)

/** A checkbox counts as on for the values browsers and scripts send. */
internal fun isFormOn(value: String?): Boolean = value?.trim()?.lowercase() in setOf("on", "true", "1", "yes")

/** Splits a comma- or line-separated field into trimmed non-blank items. */
internal fun csvList(value: String?): List<String> =
    value.orEmpty().split(',', '\n').map { it.trim() }.filter { it.isNotEmpty() }

/** A `/search` link for the given parameters, blank ones left out. */
internal fun searchHref(q: String?, vertical: String? = null, sort: String? = null): String =
    "/search?" + Parameters.build {
        listOf("q" to q, "vertical" to vertical, "sort" to sort).forEach { (k, v) -> if (!v.isNullOrBlank()) append(k, v) }
    }.formUrlEncode()

/** Back to the results the form was posted from, keeping its query, vertical and sort. */
internal suspend fun redirectToResults(call: ApplicationCall, form: Parameters) =
    call.respondRedirect(searchHref(form["q"], form["vertical"], form["sort"]), permanent = false)

/** Only absolute http(s) URLs with a host may be redirected to. */
internal fun isSafeHttpUrl(url: String): Boolean = runCatching {
    val uri = URI(url)
    uri.scheme?.lowercase() in setOf("http", "https") && !uri.host.isNullOrEmpty()
}.getOrDefault(false)

/** The OpenSearch suggestions answer: `["query", ["s1", ...]]`. */
internal fun suggestionsJson(query: String, suggestions: List<String>): String =
    buildJsonArray { add(query); addJsonArray { suggestions.forEach { add(it) } } }.toString()

/** The OpenSearch description that lets a browser add this server as its search engine. */
internal fun openSearchDescriptor(port: Int): String {
    val base = "http://127.0.0.1:$port"
    return """<?xml version="1.0" encoding="UTF-8"?>
<OpenSearchDescription xmlns="http://a9.com/-/spec/opensearch/1.1/">
<ShortName>ElsaFen</ShortName>
<Description>Private on-device metasearch</Description>
<Url type="text/html" template="$base/search?q={searchTerms}"/>
<Url type="application/x-suggestions+json" template="$base/suggest?q={searchTerms}"/>
</OpenSearchDescription>
"""
}
