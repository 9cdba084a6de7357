package org.elsafen.engine

import kotlinx.serialization.json.*
import org.elsafen.engine.vertical.Vertical
import org.elsafen.i18n.SupportedLocales
import org.elsafen.server.SearchResult
import org.elsafen.server.Summary
import java.net.*
import java.time.*

/** Cap on buffered response bytes (2 MiB). */
const val MAX_RESPONSE_BYTES = 2L * 1024 * 1024

/** One engine's results and the spelling it applied ([corrected]) or only proposed ([suggested]). */
data class EngineAnswer(val results: List<SearchResult>, val corrected: String? = null, val suggested: String? = null)

/** Region and language parameters for the app language tag; an empty or unknown tag gives the engines' defaults. */
fun languageRegion(language: String): LanguageRegion {
    val tag = SupportedLocales.normalizeTag(language)
    // DuckDuckGo's kl is region-language; Brave's ui_lang is language-COUNTRY.
    val (kl, country) = REGIONS[tag] ?: return LanguageRegion()
    return LanguageRegion(kl, tag, country, "$tag-${country.uppercase()}")
}

private val REGIONS = mapOf(
    "en" to ("us-en" to "us"), "de" to ("de-de" to "de"), "es" to ("es-es" to "es"),
    "fr" to ("fr-fr" to "fr"), "uk" to ("ua-uk" to "ua"), "ar" to ("xa-ar" to "sa"),
)

/** Talks to the engines', summary and suggestion APIs over plain HTTP GET, reading at most [maxBytes] of each answer. */
class HttpEngineAdapter(private val endpoints: Endpoints, private val maxBytes: Long = MAX_RESPONSE_BYTES) {
    private val json = Json { ignoreUnknownKeys = true }

    /** The body of a 2xx answer, cut at [maxBytes]; anything else throws. */
    fun get(url: String, vararg headers: Pair<String, String>): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            conn.setRequestProperty("Accept", "application/json")
            headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
            if (conn.responseCode !in 200..299) error("HTTP ${conn.responseCode} from $url")
            return conn.inputStream.use { String(it.readNBytes(maxBytes.toInt()), Charsets.UTF_8) }
        } finally {
            conn.disconnect()
        }
    }

    /** Searches one engine in its own API's request and answer shape. */
    fun search(engine: String, query: String, vertical: Vertical, apiKey: String?, region: LanguageRegion): EngineAnswer {
        val base = endpoints.base.getValue(engine)
        val news = vertical == Vertical.NEWS
        val key = apiKey.orEmpty()
        return when (engine) {
            "duckduckgo" -> duckDuckGo(read(url(
                base, "q" to query, "format" to "json", "no_html" to "1", "no_redirect" to "1", "kl" to region.ddgKl, "ia" to vertical.value,
            )))
            "brave" -> brave(read(url(
                base + if (news) "news/search" else "web/search", "q" to query, "count" to "20", "spellcheck" to "1",
                "search_lang" to region.braveSearchLang, "country" to region.braveCountry, "ui_lang" to region.braveUiLang,
                "result_filter" to if (vertical == Vertical.FORUMS) "discussions" else "",
            ), "X-Subscription-Token" to key))
            "kagi" -> kagi(read(url(base + if (news) "enrich/news" else "search", "q" to query, "limit" to "20"), "Authorization" to "Bot $key"))
            "mojeek" -> mojeek(read(url(base, "q" to query, "api_key" to key, "fmt" to "json", "t" to "20", "lb" to region.braveSearchLang)))
            else -> error("unknown engine $engine")
        }.let { a -> a.copy(results = a.results.map { it.copy(engine = engine) }.filter { it.url.isNotBlank() }) }
    }

    /** Wikipedia's page summary for [title] in the app language's wiki; null or a throw when there is none. */
    fun summary(title: String, region: LanguageRegion): Summary? {
        val base = endpoints.base.getValue("summary").replace("//en.wikipedia", "//${region.braveSearchLang.ifEmpty { "en" }}.wikipedia")
        val o = read(base + enc(title.trim().replace(' ', '_'))).jsonObject
        val extract = o.str("extract") ?: return null
        val page = o["content_urls"]?.obj("desktop")?.str("page") ?: return null
        return Summary(o.str("title") ?: title, extract, page)
    }

    /** DuckDuckGo-style autocomplete phrases. */
    fun suggest(query: String, region: LanguageRegion): List<String> =
        read(url(endpoints.base.getValue("suggest"), "q" to query, "kl" to region.ddgKl)).jsonArray
            .mapNotNull { (it as? JsonObject)?.str("phrase") }

    private fun read(url: String, vararg headers: Pair<String, String>): JsonElement = json.parseToJsonElement(get(url, *headers))

    private fun duckDuckGo(o: JsonElement): EngineAnswer {
        // Topics may be grouped under "Topics"; Result holds the title as link text.
        fun flat(a: JsonElement?): List<JsonObject> = (a as? JsonArray).orEmpty().flatMap {
            val t = it.jsonObject
            if ("Topics" in t) flat(t["Topics"]) else listOf(t)
        }
        val items = flat(o.jsonObject["Results"]) + flat(o.jsonObject["RelatedTopics"])
        return EngineAnswer(items.map {
            val text = it.str("Text").orEmpty()
            val title = LINK_TEXT.find(it.str("Result").orEmpty())?.groupValues?.get(1) ?: text
            SearchResult(title, it.str("FirstURL").orEmpty(), text.removePrefix(title).trim())
        })
    }

    private fun brave(e: JsonElement): EngineAnswer {
        val o = e.jsonObject
        val list = (o.obj("web") ?: o.obj("discussions") ?: o)["results"]
        val q = o.obj("query")
        val altered = q?.str("altered")?.takeIf { it.isNotBlank() }
        // With the spellchecker off, the altered form is only proposed.
        val off = (q?.get("spellcheck_off") as? JsonPrimitive)?.booleanOrNull == true
        return EngineAnswer(
            (list as? JsonArray).orEmpty().map {
                val r = it.jsonObject
                SearchResult(strip(r.str("title")), r.str("url").orEmpty(), strip(r.str("description")), date = r.str("page_age")?.take(10))
            },
            corrected = altered.takeUnless { off }, suggested = altered.takeIf { off },
        )
    }

    private fun kagi(e: JsonElement): EngineAnswer = EngineAnswer(
        (e.jsonObject["data"] as? JsonArray).orEmpty().map { it.jsonObject }
            .filter { (it["t"] as? JsonPrimitive)?.intOrNull == 0 }
            .map { SearchResult(it.str("title").orEmpty(), it.str("url").orEmpty(), it.str("snippet").orEmpty(), date = it.str("published")?.take(10)) },
    )

    private fun mojeek(e: JsonElement): EngineAnswer {
        val r = e.obj("response")
        if (r?.str("status") != "OK") error("mojeek: ${r?.str("status")}")
        return EngineAnswer((r["results"] as? JsonArray).orEmpty().map {
            val o = it.jsonObject
            val date = (o["date"] as? JsonPrimitive)?.longOrNull?.let { s -> Instant.ofEpochSecond(s).atZone(ZoneOffset.UTC).toLocalDate().toString() }
            SearchResult(o.str("title").orEmpty(), o.str("url").orEmpty(), o.str("desc").orEmpty(), date = date)
        })
    }

    private companion object {
        val LINK_TEXT = Regex(">([^<]+)</a>")
        val TAG = Regex("<[^>]+>")

        fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

        /** Empty parameters are left out, so an unset region sends nothing. */
        fun url(base: String, vararg params: Pair<String, String>): String =
            base + (if ('?' in base) "&" else "?") + params.filter { it.second.isNotEmpty() }.joinToString("&") { "${it.first}=${enc(it.second)}" }

        fun strip(s: String?): String = s.orEmpty().replace(TAG, "")

        fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

        fun JsonElement.obj(key: String): JsonObject? = (this as? JsonObject)?.get(key) as? JsonObject
    }
}
