package org.elsafen.server

import org.elsafen.engine.sort.SortMode
import org.elsafen.engine.vertical.Vertical

/**
 * Runs the search through [SearchResultProvider.searchWithCorrection] for the
 * given query, sort mode, vertical, owner flag and scope.
 */
internal suspend fun fetchSearchOutcome(
    provider: SearchResultProvider,
    query: String,
    sortMode: SortMode,
    vertical: Vertical,
    owner: Boolean,
    scope: String?,
): SearchOutcome =
    provider.searchWithCorrection(
        query,
        sortMode,
        vertical,
        owner,
        scope,
    )
