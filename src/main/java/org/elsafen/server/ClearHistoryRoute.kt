package org.elsafen.server

import io.ktor.server.response.respondRedirect
import io.ktor.server.routing.RoutingContext
import org.elsafen.data.history.HistoryStore
import org.elsafen.ui.prefs.PreferencesRepository

/**
 * Wipes the local search history. Without a history store this is a no-op.
 */
internal suspend fun RoutingContext.clearHistory(
    userPreferences: PreferencesRepository,
    historyStore: HistoryStore?,
) {
    // The guard checks the preferences repository, not the history store, which may be null.
    if (!guardPrefs(call, userPreferences)) return
    // A null store skips clearing yet still redirects as saved.
    historyStore?.clear()
    call.respondRedirect("/settings?saved=1")
}
