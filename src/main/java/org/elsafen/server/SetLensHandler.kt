package org.elsafen.server

import io.ktor.http.Parameters
import io.ktor.server.request.receive
import io.ktor.server.routing.RoutingContext
import org.elsafen.data.prefs.RankingPreferences

/**
 * Form handler that sets the active lens (an empty value clears it), then redirects back to the results.
 */
suspend fun RoutingContext.setLensHandler(rankingPreferences: RankingPreferences?) {
    if (!guardMutation(call, rankingPreferences)) return
    val form = call.receive<Parameters>()
    val lensId = form["lens"].orEmpty().trim()
    // Trimming first means a missing or whitespace-only lens becomes null, clearing the active
    // lens.
    rankingPreferences!!.setActiveLens(lensId.ifEmpty { null })
    // Redirects back to the results in every case.
    redirectToResults(call, form)
}
