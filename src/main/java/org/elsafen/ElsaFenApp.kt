package org.elsafen

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.elsafen.data.history.HistoryStore
import org.elsafen.data.history.InMemoryHistoryStore
import org.elsafen.data.prefs.PersonalizationPreferences
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.ENGINE_CATALOG
import org.elsafen.engine.Endpoints
import org.elsafen.engine.EngineSearchProvider
import org.elsafen.engine.UpstreamSuggestionsProvider
import org.elsafen.server.EngineCatalogEntry
import org.elsafen.server.SearchResultProvider
import org.elsafen.server.suggest.SuggestionsProvider
import org.elsafen.service.UpdateCheck
import org.elsafen.ui.about.AppVersion
import org.elsafen.ui.prefs.DataStorePreferencesStore
import org.elsafen.ui.prefs.PreferencesRepository

/** Creates the app's stores and providers once per process; activity, service and view models share them. */
class ElsaFenApp : Application() {
    lateinit var preferences: PreferencesRepository
        private set
    lateinit var rankingPreferences: RankingPreferences
        private set
    lateinit var personalizationPreferences: PersonalizationPreferences
        private set
    val historyStore: HistoryStore = InMemoryHistoryStore()
    val engineCatalog: List<EngineCatalogEntry> = ENGINE_CATALOG
    lateinit var searchProvider: SearchResultProvider
        private set
    lateinit var upstreamSuggestions: SuggestionsProvider
        private set
    /** (version, url) of a newer release while the update check is on; the server's update banner. */
    lateinit var updateBanner: suspend () -> Pair<String, String>?
        private set

    /** Lives as long as the process. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        val store = DataStorePreferencesStore(this)
        preferences = PreferencesRepository(store)
        rankingPreferences = RankingPreferences(store)
        personalizationPreferences = PersonalizationPreferences(store)
        searchProvider = EngineSearchProvider(engineCatalog, preferences, rankingPreferences, personalizationPreferences)
        upstreamSuggestions = UpstreamSuggestionsProvider(preferences)
        updateBanner = UpdateCheck({ AppVersion.of(this) }, preferences::updateCheckEnabled,
            { Endpoints.fromSystem().releaseFeed })::banner
        // The in-memory history follows the stored switch, whichever screen or page changed it.
        scope.launch {
            preferences.preferences.map { it.historyEnabled }.distinctUntilChanged().collect { historyStore.enabled = it }
        }
    }
}
