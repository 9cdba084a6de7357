/*
 * Handles a settings request that deletes all stored lenses once the mutation guard passes, then
 * redirects back to settings.
 */
package org.elsafen.server

import io.ktor.server.response.respondRedirect
import io.ktor.server.routing.RoutingContext
import org.elsafen.data.prefs.RankingPreferences

/** Wipes every stored lens. */
internal suspend fun RoutingContext.clearGoggles(rankingPreferences: RankingPreferences?) {
    // Returns early when the guard rejects the call, so nothing is deleted.
    if (!guardMutation(call, rankingPreferences)) return
    rankingPreferences!!.clearGoggles()               // wipes the stored lenses
    call.respondRedirect("/settings?saved=1")
}
