package org.elsafen.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import org.elsafen.data.prefs.PersonalizationPreferences
import org.elsafen.ui.prefs.PreferencesRepository

/**
 * Lets the owner download their personalization data as a JSON attachment.
 * Answers "Not found" when preferences are unavailable or the request is not
 * from the owner.
 */
internal suspend fun RoutingContext.exportPersonalization(
    userPreferences: PreferencesRepository?,
    personalizationPreferences: PersonalizationPreferences?,
) {
    // All three failures get the same 404, so a non-owner request cannot be told apart from
    // missing preferences.
    if (userPreferences == null || personalizationPreferences == null || !call.isOwnerRequest()) {
        call.respondText("Not found", status = HttpStatusCode.NotFound)
        return
    }
    // Must be appended before respondText, because headers cannot change once the body is sent.
    call.response.headers.append(
        "Content-Disposition",
        "attachment; filename=\"elsafen-personalization.json\"",
    )
    call.respondText(personalizationPreferences.exportJson(), ContentType.Application.Json)
}
