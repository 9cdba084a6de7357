package org.elsafen.server

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.rank.RankingRules
import org.elsafen.engine.rank.ScopeToken
import org.elsafen.engine.vertical.Vertical
import org.elsafen.ui.prefs.PreferencesRepository

/**
 * Search request: reads `q` (truncated to 512 characters) and the optional
 * `vertical` and `sort` parameters, and responds with the search outcome.
 */
internal suspend fun RoutingContext.handleSearch(
    rankingPreferences: RankingPreferences?,
    requestWakeGuard: RequestWakeGuard,
    preferences: PreferencesRepository,
    searchProvider: SearchResultProvider,
) {
    val rawQuery = call.request.queryParameters["q"].orEmpty()
    // The response echoes this truncated query, scope token included, rather than the raw
    // parameter.
    val query = rawQuery.take(512)
    val vertical = Vertical.fromValue(call.request.queryParameters["vertical"])
    val sortParam = call.request.queryParameters["sort"]
    val sortMode =
        resolveSort(
            preferences = preferences,
            sortParam = sortParam,
            vertical = vertical,
        )
    // Without ranking preferences, or when loading yields null, scope parsing falls back to empty
    // rules.
    val rules = rankingPreferences?.load() ?: RankingRules.EMPTY
    // Splits the query into the text to search for and its scope token.
    val (clean, scope) = ScopeToken.parse(query, rules)
    val outcome =
        if (clean.isBlank()) {
            SearchOutcome(emptyList())
        } else {
            val isOwner = isOwnerRequest(call)
            requestWakeGuard.aroundRequest {
                searchOutcome(searchProvider, clean, sortMode, vertical, isOwner, scope)
            }
        }
    call.respond(SearchResponse(query, outcome.results, outcome.didYouMean, outcome.showingResultsFor))
}
