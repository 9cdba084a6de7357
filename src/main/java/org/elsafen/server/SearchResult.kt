package org.elsafen.server

import kotlinx.serialization.Serializable
import org.elsafen.engine.MediaCategory

/** One result as a page or a card shows it; [engine] is the id of the engine that found it. */
@Serializable
data class SearchResult(
    val title: String,
    val url: String,
    val snippet: String = "",
    val engine: String = "",
    val date: String? = null,
) {
    /** Host without a leading `www.`, lowercased; empty for a URL with no host. */
    val domain: String
        get() = runCatching { java.net.URI(url).host.orEmpty() }.getOrDefault("").lowercase().removePrefix("www.")
}

/** How one engine fared for a query. */
data class EngineStatus(val id: String, val displayName: String, val resultCount: Int, val failed: Boolean)

/** A short encyclopedia summary shown above the results. */
data class Summary(val title: String, val extract: String, val url: String)

/** A link to a media site for the query, labelled by [category] (e.g. "Listen on" [site]). */
data class MediaAction(val category: MediaCategory, val site: String, val url: String)

/** Everything a results page shows for one search. */
data class SearchOutcome(
    val results: List<SearchResult>,
    val didYouMean: String? = null,
    val showingResultsFor: String? = null,
    val engines: List<EngineStatus> = emptyList(),
    val summary: Summary? = null,
    val mediaActions: List<MediaAction> = emptyList(),
)

/** The JSON search answer. */
@Serializable
data class SearchResponse(
    val query: String,
    val results: List<SearchResult>,
    val didYouMean: String? = null,
    val showingResultsFor: String? = null,
)

/** An engine the app can query; [id] keys its enabled flag and API key. */
data class EngineCatalogEntry(val id: String, val displayName: String, val requiresApiKey: Boolean)

/** An engine's switch on the settings page. */
data class EngineToggleView(val id: String, val displayName: String, val requiresApiKey: Boolean, val enabled: Boolean)

/** The results of one rendered page, kept so `/click?rid=&pos=` can find the URL and result. */
internal data class RenderedResults(val query: String, val items: List<Pair<String, SearchResult>>)

/** The default provider when the caller gives none: it finds nothing. */
class StubSearchResultProvider : SearchResultProvider {
    override suspend fun search(query: String): List<SearchResult> = emptyList()
}

/** Wraps the handling of one request, e.g. to keep the CPU awake while it runs. */
interface RequestWakeGuard {
    suspend fun <T> aroundRequest(block: suspend () -> T): T
}

/** A guard that only runs the block. */
object NoopRequestWakeGuard : RequestWakeGuard {
    override suspend fun <T> aroundRequest(block: suspend () -> T): T = block()
}
