package org.elsafen.server

import io.ktor.http.Parameters
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respondRedirect
import io.ktor.server.routing.RoutingContext
import io.ktor.util.reflect.typeInfo
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.rank.Lens

/**
 * Save a ranking lens from the form: a non-blank name upserts the lens built from the
 * name and the four comma-separated lists; a blank name changes nothing. Always
 * redirects back to the settings page.
 */
internal suspend fun RoutingContext.saveRankingLensForm(
    rankingPreferences: RankingPreferences,
) {
    // Returns before the body is read, so a rejected request never reaches upsertLens.
    if (!guardMutation(call, rankingPreferences)) return
    val form = call.receiveNullable<Parameters>()
        ?: throw CannotTransformContentToTypeException(typeInfo<Parameters>().kotlinType!!)
    // An absent name field becomes "", so it counts as blank.
    val lensName = form["name"].orEmpty().trim()
    if (lensName.isNotEmpty()) {
        rankingPreferences.upsertLens(
            Lens(
                lensName,
                csvList(form["include_domains"]),
                csvList(form["exclude_domains"]),
                csvList(form["include_keywords"]),
                csvList(form["exclude_keywords"]),
            ),
        )
    }
    // Runs whether or not a lens was saved, so a blank name still redirects with the saved flag.
    call.respondRedirect("/settings?saved=1", permanent = false)
}
