package org.elsafen.server

import io.ktor.http.Parameters
import io.ktor.server.request.receive
import io.ktor.server.response.respondRedirect
import io.ktor.server.routing.RoutingContext
import org.elsafen.data.prefs.RankingPreferences

/**
 * Drops one persisted lens by its submitted `name`. The mutation guard runs
 * first; a blank name removes nothing.
 */
internal suspend fun RoutingContext.removeLens(rankingPreferences: RankingPreferences?) {
    // The guard runs before the body is read, so a refused request never consumes the form.
    if (!guardMutation(call, rankingPreferences)) return
    val form = call.receive<Parameters>()
    // The name is trimmed first, so a missing or whitespace-only name removes nothing.
    form["name"]?.trim()?.takeIf { it.isNotEmpty() }?.let { rankingPreferences!!.removeLens(it) }
    call.respondRedirect("/settings?saved=1")
}
