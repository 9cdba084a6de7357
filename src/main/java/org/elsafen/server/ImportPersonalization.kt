package org.elsafen.server

import io.ktor.http.Parameters
import io.ktor.server.request.receive
import io.ktor.server.response.respondRedirect
import io.ktor.server.routing.RoutingContext
import org.elsafen.data.prefs.PersonalizationPreferences
import org.elsafen.ui.prefs.PreferencesRepository

/**
 * Restores personalization from a previously exported file posted in the
 * "model" form field. The input is capped in length before it is imported.
 */
internal suspend fun RoutingContext.importPersonalization(
    userPreferences: PreferencesRepository?,
    personalizationPreferences: PersonalizationPreferences?,
) {
    if (!guardPrefs(call, userPreferences)) return
    val form = call.receive<Parameters>()
    // Caps at 524288 characters (512 × 1024), counted as chars, not bytes; a missing field becomes
    // empty.
    val model = form["model"].orEmpty().take(524288)
    if (model.isNotBlank() && personalizationPreferences?.importJson(model) == true) {
        return call.respondRedirect("/settings?saved=1")
    }
    // Blank or rejected input, or null personalization preferences, imported nothing: not "saved".
    call.respondRedirect("/settings")
}
