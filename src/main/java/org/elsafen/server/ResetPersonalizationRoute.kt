package org.elsafen.server

import io.ktor.server.response.respondRedirect
import io.ktor.server.routing.RoutingContext
import org.elsafen.data.prefs.PersonalizationPreferences
import org.elsafen.ui.prefs.PreferencesRepository

/**
 * Resets the learned personalization profile. Without a personalization store
 * this is a no-op.
 */
internal suspend fun RoutingContext.resetPersonalization(
    userPreferences: PreferencesRepository,
    personalizationPreferences: PersonalizationPreferences?,
) {
    // The guard checks the preferences repository; the personalization store itself may be null.
    if (!guardPrefs(call, userPreferences)) return
    // With no store nothing resets, but the response still redirects with saved=1.
    personalizationPreferences?.reset()
    call.respondRedirect("/settings?saved=1")
}
