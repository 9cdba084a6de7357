/*
 * Lists the engines and where each outside service is reached. It also queries all enabled engines
 * in parallel, fuses their lists and ranks the result. A search reads one preference snapshot and
 * starts the summary fetch alongside the engine calls. Each engine's failure becomes a null answer
 * rather than an error. The answers are merged by reciprocal rank and passed through Ranking with
 * the stored rules and, when allowed, the personalization model. The same answers supply the
 * corrections and per-engine status of the outcome. Helpers pick media actions from the ranked
 * list, and a separate provider fetches query suggestions.
 */
package org.elsafen.engine

import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import org.elsafen.data.prefs.PersonalizationPreferences
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.rank.Personalizer
import org.elsafen.engine.rank.Ranking
import org.elsafen.engine.sort.SortMode
import org.elsafen.engine.vertical.Vertical
import org.elsafen.server.*
import org.elsafen.server.suggest.SuggestionsProvider
import org.elsafen.ui.prefs.PreferencesRepository

/** The engines the app can query. */
val ENGINE_CATALOG: List<EngineCatalogEntry> = listOf(
    EngineCatalogEntry("duckduckgo", "DuckDuckGo", false),
    EngineCatalogEntry("brave", "Brave Search", true),
    EngineCatalogEntry("kagi", "Kagi", true),
    EngineCatalogEntry("mojeek", "Mojeek", true),
)

/** Where each outside service is reached; [fromSystem] lets a run point all of them elsewhere. */
data class Endpoints(val base: Map<String, String>, val releaseFeed: String) {
    companion object {
        /** The real public APIs. */
        val DEFAULT = Endpoints(
            mapOf(
                "duckduckgo" to "https://api.duckduckgo.com/",
                "brave" to "https://api.search.brave.com/res/v1/",
                "kagi" to "https://kagi.com/api/v0/",
                "mojeek" to "https://api.mojeek.com/search",
                "summary" to "https://en.wikipedia.org/api/rest_v1/page/summary/",
                "suggest" to "https://duckduckgo.com/ac/",
            ),
            "https://api.github.com/repos/elsafen/elsafen/releases/latest",
        )

        /** Every endpoint moved onto [base] (e.g. the stand-in server), keeping its path. */
        fun at(base: String): Endpoints {
            // Only the path is kept; host, scheme and query of the default are dropped. A base
            // "X/" plus the path "/res/v1/" gives "X/res/v1/".
            fun move(url: String) = base.trimEnd('/') + java.net.URI(url).rawPath
            return Endpoints(DEFAULT.base.mapValues { move(it.value) }, move(DEFAULT.releaseFeed))
        }

        /** The system property `elsafen.endpoints`, when set, is the base every endpoint moves to. */
        fun fromSystem(): Endpoints = System.getProperty("elsafen.endpoints")?.takeIf { it.isNotBlank() }?.let(::at) ?: DEFAULT
    }
}

/** Queries each enabled engine, merges and ranks. */
class EngineSearchProvider(
    private val catalog: List<EngineCatalogEntry>,
    private val preferences: PreferencesRepository,
    private val rankingPreferences: RankingPreferences,
    private val personalizationPreferences: PersonalizationPreferences,
    private val endpoints: Endpoints = Endpoints.fromSystem(),
    private val adapter: HttpEngineAdapter = HttpEngineAdapter(endpoints),
) : SearchResultProvider {
    /**
     * Uses the default sort, vertical, personalization and lens of searchWithCorrection.
     */
    override suspend fun search(query: String): List<SearchResult> = searchWithCorrection(query).results

    override suspend fun searchWithCorrection(
        query: String,
        sortMode: SortMode,
        vertical: Vertical,
        personalize: Boolean,
        activeLensOverride: String?,
    ): SearchOutcome = coroutineScope {
        // One snapshot per search, so engines, region and switches stay consistent for the whole
        // call.
        val prefs = preferences.preferences.first()
        val region = languageRegion(prefs.language)
        val engines = catalog.filter { prefs.isEngineEnabled(it.id) }
        // Started before the engine calls, so it runs alongside them. It is null when disabled or
        // when it fails.
        val summary = async(Dispatchers.IO) {
            if (prefs.summaryEnabled) runCatching { adapter.summary(query, region) }.getOrNull() else null
        }
        // Each engine answers or fails on its own.
        val answers = engines.map { e ->
            async(Dispatchers.IO) {
                runCatching {
                    val key = prefs.apiKeys[e.id]
                    // Throwing inside runCatching turns a missing key into a null answer. The
                    // engine then shows as failed while the others still return.
                    require(!e.requiresApiKey || !key.isNullOrBlank()) { "${e.id} needs an API key" }
                    adapter.search(e.id, query, vertical, key, region)
                }.getOrNull()
            }
        }.awaitAll()
        val rules = rankingPreferences.load()
        // The model loads only when this call asks for personalization and the owner has it turned
        // on.
        val model = if (personalize && prefs.personalizationEnabled) personalizationPreferences.load() else null
        // A lens named by the call takes precedence over the stored active lens.
        val ranked = Ranking.apply(
            merge(answers.map { it?.results.orEmpty() }), rules, activeLensOverride ?: rules.activeLens,
            prefs.aiSlopMode, sortMode, System.currentTimeMillis(), model, Personalizer.queryTerms(query),
        )
        // answers follows the order of engines, so zip pairs each engine with its own answer.
        // Corrections come from the first engine, in catalog order, that offers one.
        SearchOutcome(
            results = ranked,
            didYouMean = answers.firstNotNullOfOrNull { it?.suggested },
            showingResultsFor = answers.firstNotNullOfOrNull { it?.corrected },
            engines = engines.zip(answers) { e, a -> EngineStatus(e.id, e.displayName, a?.results?.size ?: 0, a == null) },
            summary = summary.await(),
            mediaActions = if (prefs.mediaActionsEnabled) mediaActions(ranked) else emptyList(),
        )
    }
}

/** Media sites whose results earn a "Listen on", "Watch on", "Read on" or "Play on" action. */
private val MEDIA_SITES = mapOf(
    "open.spotify.com" to MediaCategory.MUSIC, "bandcamp.com" to MediaCategory.MUSIC, "imdb.com" to MediaCategory.FILM_TV,
    "netflix.com" to MediaCategory.FILM_TV, "goodreads.com" to MediaCategory.BOOKS, "openlibrary.org" to MediaCategory.BOOKS,
    "store.steampowered.com" to MediaCategory.GAMES, "gog.com" to MediaCategory.GAMES,
)

/** The first result of each media category among [results], as an action. */
internal fun mediaActions(results: List<SearchResult>): List<MediaAction> = results.mapNotNull { r ->
    MEDIA_SITES.entries.firstOrNull { Ranking.matches(r.domain, it.key) }?.let { MediaAction(it.value, it.key, r.url) }
}.distinctBy { it.category }

/** Key that makes http/https, `www.`, case of the host and a trailing slash the same page. */
private fun urlKey(r: SearchResult): String =
    r.domain + runCatching { java.net.URI(r.url).run { rawPath.orEmpty().trimEnd('/') + (rawQuery?.let { "?$it" } ?: "") } }.getOrDefault(r.url)

/** Reciprocal-rank fusion of the engines' lists; a duplicate fills a missing date. */
internal fun merge(lists: List<List<SearchResult>>): List<SearchResult> {
    // Insertion order is kept, so results with equal scores stay in first-seen order through the
    // stable sort.
    val score = LinkedHashMap<String, Double>()
    val first = HashMap<String, SearchResult>()
    for (list in lists) list.forEachIndexed { rank, r ->
        val k = urlKey(r)
        // A result at rank 0 in one list scores 1/60, about 0.0167. The same URL at rank 0 in two
        // lists scores 2/60 and outranks it.
        score[k] = (score[k] ?: 0.0) + 1.0 / (60 + rank)
        // The first copy seen is kept; a later duplicate only supplies a date the kept copy lacks.
        first[k] = first[k]?.let { if (it.date == null && r.date != null) it.copy(date = r.date) else it } ?: r
    }
    return score.entries.sortedByDescending { it.value }.map { first.getValue(it.key) }
}

/** Suggestions from the upstream suggestion endpoint. */
class UpstreamSuggestionsProvider(
    private val preferences: PreferencesRepository,
    private val endpoints: Endpoints = Endpoints.fromSystem(),
) : SuggestionsProvider {
    private val adapter = HttpEngineAdapter(endpoints)

    /** Failures of any kind give no suggestions. */
    override suspend fun suggest(query: String, limit: Int): List<String> = withContext(Dispatchers.IO) {
        // The limit is applied after the fetch, and the region follows the current app language.
        runCatching { adapter.suggest(query, languageRegion(preferences.preferences.first().language)).take(limit) }.getOrDefault(emptyList())
    }
}
