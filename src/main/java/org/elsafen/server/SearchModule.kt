package org.elsafen.server

import android.content.Context
import io.ktor.server.application.Application
import org.elsafen.data.history.HistoryStore
import org.elsafen.data.prefs.PersonalizationPreferences
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.server.suggest.SuggestionsProvider
import org.elsafen.ui.prefs.PreferencesRepository

/** Installs the plugins and routes of the search server. */
internal fun searchModule(
    application: Application,
    provider: SearchResultProvider,
    guard: RequestWakeGuard,
    suggestionsProvider: SuggestionsProvider,
    rankingPreferences: RankingPreferences?,
    userPreferences: PreferencesRepository?,
    historyStore: HistoryStore?,
    personalizationPreferences: PersonalizationPreferences?,
    personalizationEnabled: suspend () -> Boolean,
    updateBanner: suspend () -> Pair<String, String>?,
    accessToken: String?,
    appContext: Context?,
    engineCatalog: List<EngineCatalogEntry>,
    serverPort: () -> Int,
): Unit = TODO()
