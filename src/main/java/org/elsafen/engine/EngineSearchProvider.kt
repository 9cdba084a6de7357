package org.elsafen.engine

import org.elsafen.data.prefs.PersonalizationPreferences
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.sort.SortMode
import org.elsafen.engine.vertical.Vertical
import org.elsafen.server.EngineCatalogEntry
import org.elsafen.server.SearchOutcome
import org.elsafen.server.SearchResult
import org.elsafen.server.SearchResultProvider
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
        fun fromSystem(): Endpoints = TODO()
    }
}

/** Queries each enabled engine, merges and ranks. */
class EngineSearchProvider(
    private val catalog: List<EngineCatalogEntry>,
    private val preferences: PreferencesRepository,
    private val rankingPreferences: RankingPreferences,
    private val personalizationPreferences: PersonalizationPreferences,
    private val endpoints: Endpoints = Endpoints.fromSystem(),
) : SearchResultProvider {
    override suspend fun search(query: String): List<SearchResult> = searchWithCorrection(query).results

    override suspend fun searchWithCorrection(
        query: String,
        sortMode: SortMode,
        vertical: Vertical,
        personalize: Boolean,
        activeLensOverride: String?,
    ): SearchOutcome = TODO()
}

/** Suggestions from the upstream suggestion endpoint. */
class UpstreamSuggestionsProvider(
    private val preferences: PreferencesRepository,
    private val endpoints: Endpoints = Endpoints.fromSystem(),
) : SuggestionsProvider {
    override suspend fun suggest(query: String, limit: Int): List<String> = TODO()
}
