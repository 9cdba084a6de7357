package org.elsafen.server

import android.content.Context

import io.ktor.server.html.respondHtml
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

import java.security.SecureRandom

import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.rank.RankingRules
import org.elsafen.engine.rank.ScopeToken
import org.elsafen.engine.sort.SortMode
import org.elsafen.engine.vertical.Vertical
import org.elsafen.ui.prefs.PreferencesRepository

/**
 * The `/search` route.
 *
 * The click-tracking links and the update banner on the response page are wired only for the
 * owner; other views get neither.
 */
internal suspend fun RoutingContext.handleSearch(
    rankingPreferences: RankingPreferences?,
    guard: RequestWakeGuard,
    personalizationEnabled: suspend () -> Boolean,
    updateBanner: suspend () -> Pair<String, String>?,
    userPreferences: PreferencesRepository?,
    provider: SearchResultProvider,
    renderCache: RenderCache,
    renderRng: SecureRandom,
    appContext: Context?,
) {
    // A missing `q` becomes empty, and the text is capped at 512 characters. The page echoes this
    // capped raw text.
    val rawQuery = call.request.queryParameters["q"].orEmpty().take(512)
    val vertical = Vertical.fromValue(call.request.queryParameters["vertical"])
    val mode: SortMode = resolveSort(userPreferences, call.request.queryParameters["sort"], vertical)
    // Without ranking preferences, parsing uses empty rules.
    val rules = rankingPreferences?.load() ?: RankingRules.EMPTY
    val (query, scope) = ScopeToken.parse(rawQuery, rules)
    // Search the parsed query, not the raw one, so the scope token is not sent to the engine.
    val outcome =
        if (query.isBlank()) {
            // A blank parsed query returns no results without calling the provider or the wake
            // guard.
            SearchOutcome(emptyList())
        } else {
            val owner = call.isOwnerRequest()
            guard.aroundRequest {
                provider.searchWithCorrection(
                    query,
                    mode,
                    vertical,
                    owner,
                    scope,
                )
            }
        }
    val rankingOn = rankingPreferences != null && call.isOwnerRequest()
    val settingsAvailable = settingsAvailable(rankingPreferences, userPreferences, call)

    // Only the owner's result links are routed through `/click`, and only when personalization
    // is enabled; other views keep plain links.
    val trackingEnabled = call.isOwnerRequest() && outcome.results.isNotEmpty() && personalizationEnabled()
    val redirectUrl: ((Int, String) -> String)? =
        if (trackingEnabled) {
            // Only the rendered results are registered under the id. The link carries just that id
            // and the position, and the second lambda argument, the result URL, is ignored.
            val renderId = registerRender(renderCache, renderRng, query, outcome.results);
            { position, _ -> "/click?rid=$renderId&pos=$position" }
        } else {
            null
        }
    // The update banner is shown to the owner only.
    val updateBanner = if (call.isOwnerRequest()) updateBanner() else null

    val served = servedText(appContext, userPreferences, call)
    call.respondHtml {
        renderResultsPage(
            served,
            rawQuery,
            outcome,
            rules,
            rankingOn,
            mode.value,
            vertical.value,
            settingsAvailable,
            redirectUrl,
            updateBanner,
        )
    }
}

/**
 * Search request: reads `q` (truncated to 512 characters) and the optional
 * `vertical` and `sort` parameters, and responds with the search outcome.
 */
internal suspend fun RoutingContext.handleSearch(
    rankingPreferences: RankingPreferences?,
    requestWakeGuard: RequestWakeGuard,
    preferences: PreferencesRepository?,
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
            val isOwner = call.isOwnerRequest()
            requestWakeGuard.aroundRequest {
                fetchSearchOutcome(searchProvider, clean, sortMode, vertical, isOwner, scope)
            }
        }
    call.respond(SearchResponse(query, outcome.results, outcome.didYouMean, outcome.showingResultsFor))
}
