package org.elsafen.server

import org.elsafen.engine.sort.SortMode
import org.elsafen.engine.vertical.Vertical

/** Source of search results for the embedded server. */
interface SearchResultProvider {

    /**
     * Resolve [query] into a list of [SearchResult].
     */
    suspend fun search(query: String): List<SearchResult>

    /**
     * Like [search] but returns a [SearchOutcome]. The default simply wraps
     * [search] without any correction, so simple providers only need to
     * implement [search].
     */
    suspend fun searchWithCorrection(
        query: String,
        sortMode: SortMode = SortMode.FRESH_RELEVANT,
        vertical: Vertical = Vertical.WEB,
        personalize: Boolean = true,
        activeLensOverride: String? = null,
    ): SearchOutcome = SearchOutcome(results = search(query))
}
