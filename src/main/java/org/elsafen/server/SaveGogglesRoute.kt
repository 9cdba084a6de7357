package org.elsafen.server

import io.ktor.http.Parameters
import io.ktor.server.request.receive
import io.ktor.server.response.respondRedirect
import io.ktor.server.routing.RoutingContext
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.rank.Goggles

/**
 * Adds the submitted lens set. The posted text is bounded and parsed via the
 * shared [Goggles] parser; a lens set that parses to nothing merges nothing.
 */
internal suspend fun RoutingContext.saveGoggles(rankingPreferences: RankingPreferences?) {
    if (!guardMutation(call, rankingPreferences)) return
    val form = call.receive<Parameters>()
    // A missing field counts as empty; input is capped at 524288 characters (512 × 1024) before
    // parsing.
    val raw = (form["goggles"] ?: "").take(524288)
    val lenses = Goggles.parse(raw)
    // An empty parse result never calls the store, so a bad submission cannot disturb existing
    // lenses.
    if (lenses.isNotEmpty()) rankingPreferences!!.addGoggles(lenses)
    call.respondRedirect("/settings?saved=1")
}
