/*
 * Serves the settings page only to the owner, and only when ranking and user preferences are both
 * available. It reads the current ranking rules and every user setting once, then turns the engine
 * catalog into on/off toggles. These are combined with recent history and the localized text into
 * one HTML response.
 */
package org.elsafen.server

import android.content.Context

import io.ktor.http.HttpStatusCode
import io.ktor.server.html.respondHtml
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

import kotlinx.coroutines.flow.first

import org.elsafen.data.history.HistoryStore
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.ui.prefs.PreferencesRepository

internal suspend fun RoutingContext.respondSettingsPage(
  rankingPreferences: RankingPreferences?,
  userPreferences: PreferencesRepository?,
  historyStore: HistoryStore?,
  engineCatalog: List<EngineCatalogEntry>,
  appContext: Context?,
) {
  // A missing store and a non-owner request both get a plain 404 and return before any preference
  // is read.
  if (rankingPreferences == null || userPreferences == null || !call.isOwnerRequest()) {
    call.respondText("Not found", status = HttpStatusCode.NotFound)
    return
  }
  val rules = rankingPreferences.load()
  // Each first() takes the flow's current value once, so the page shows a snapshot and does not
  // update live.
  val sortMode = userPreferences.sortMode.first()
  val aiSlopMode = userPreferences.aiSlopMode()
  val summaryEnabled = userPreferences.summaryEnabled()
  val upstreamSuggestionsEnabled = userPreferences.upstreamSuggestionsEnabled.first()
  val mediaActionsEnabled = userPreferences.mediaActionsEnabled()
  val historyEnabled = userPreferences.preferences.first().historyEnabled
  val updateCheckEnabled = userPreferences.updateCheckEnabled()
  val personalizationEnabled = userPreferences.personalizationEnabled()
  val language = userPreferences.language()
  val preferences = userPreferences.preferences.first()
  // Toggles keep catalog order; each enabled state is looked up in stored preferences by the entry
  // id.
  val engines = engineCatalog.map { entry ->
    EngineToggleView(
      id = entry.id,
      displayName = entry.displayName,
      requiresApiKey = entry.requiresApiKey,
      enabled = preferences.isEngineEnabled(entry.id),
    )
  }
  // Arguments are positional, so their order must match the SettingsView constructor.
  val settings = SettingsView(
    sortMode,
    aiSlopMode,
    summaryEnabled,
    upstreamSuggestionsEnabled,
    mediaActionsEnabled,
    historyEnabled,
    updateCheckEnabled,
    personalizationEnabled,
    language,
    engines,
  )
  // History stays null when there is no store; otherwise at most the last (newest) 50 entries listed
  // for the current time are shown.
  val history = historyStore?.list(System.currentTimeMillis())?.takeLast(50)
  // Only the exact value "1" counts; "?saved=true" leaves saved false.
  val saved = call.request.queryParameters["saved"] == "1"
  val text = servedText(appContext, userPreferences, call)

  call.respondHtml {
    // The store-present flag is passed apart from the list, since an existing store can still
    // return no entries.
    renderSettingsPage(
      text,
      settings,
      rules,
      history,
      historyStore != null,
      saved,
    )
  }
}
