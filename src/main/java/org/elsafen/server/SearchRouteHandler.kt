/*
 * Builds one HTML response: it works out whether settings are available, loads ranking rules and
 * the update banner only for owner requests, reads the active-module text, and passes all of these
 * to renderHomePage.
 */
package org.elsafen.server

import android.content.Context
import io.ktor.server.html.respondHtml
import io.ktor.server.routing.RoutingContext
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.ui.prefs.PreferencesRepository

suspend fun RoutingContext.searchRouteHandler(
    rankingPreferences: RankingPreferences?,
    updateBanner: suspend () -> Pair<String, String>?,
    userPreferences: PreferencesRepository?,
    appContext: Context?
) {
    val settingsAvailable = settingsAvailable(rankingPreferences, userPreferences, call)
    // Ranking rules and the update banner are only shown to the device owner
    val showRules = rankingPreferences != null && call.isOwnerRequest()
    // The repeated null check lets Kotlin smart-cast rankingPreferences for load(), and non-owners
    // get null rules.
    val rankingRules = if (rankingPreferences != null && showRules) rankingPreferences.load() else null
    // updateBanner runs only for owner requests, so other requests never invoke it and get null.
    val appUpdate = if (call.isOwnerRequest()) updateBanner() else null
    val activeModules = servedText(appContext, userPreferences, call)

    call.respondHtml { renderHomePage(this, activeModules, settingsAvailable, rankingRules, showRules, appUpdate) }
}
