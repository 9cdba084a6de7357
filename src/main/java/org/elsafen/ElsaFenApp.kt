/*
 * Builds the app's shared objects once per process. One preferences store feeds the app, ranking
 * and personalization preference holders. Those holders, with the engine catalog, feed the search
 * and suggestion providers. Everything that needs the store is lazy, so nothing touches it before
 * the context is attached and a holder is first read. A scope that lives as long as the process
 * starts in onCreate and copies the stored history switch into the in-memory history store for as
 * long as the process runs.
 */
package org.elsafen

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.elsafen.data.history.InMemoryHistoryStore
import org.elsafen.data.prefs.PersonalizationPreferences
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.ENGINE_CATALOG
import org.elsafen.engine.Endpoints
import org.elsafen.engine.EngineSearchProvider
import org.elsafen.engine.UpstreamSuggestionsProvider
import org.elsafen.service.UpdateCheck
import org.elsafen.ui.about.AppVersion
import org.elsafen.ui.prefs.DataStorePreferencesStore
import org.elsafen.ui.prefs.PreferencesRepository

/** Creates the app's stores and providers once per process; activity, service and view models share them. */
class ElsaFenApp : Application() {
    // Lazy, as the stores need the context that is attached after construction.
    private val store by lazy { DataStorePreferencesStore(this) }
    val preferences by lazy { PreferencesRepository(store) }
    val rankingPreferences by lazy { RankingPreferences(store) }
    val personalizationPreferences by lazy { PersonalizationPreferences(store) }
    val historyStore = InMemoryHistoryStore()
    val engineCatalog = ENGINE_CATALOG
    /**
     * Reading this forces the preferences store and all three preference holders into existence,
     * since the provider reads them on every search.
     */
    val searchProvider by lazy { EngineSearchProvider(engineCatalog, preferences, rankingPreferences, personalizationPreferences) }
    val upstreamSuggestions by lazy { UpstreamSuggestionsProvider(preferences) }

    /** The server's update banner: a newer release while the update check is on. */
    val updateCheck by lazy { UpdateCheck({ AppVersion.of(this) }, preferences::updateCheckEnabled, { Endpoints.fromSystem().releaseFeed }) }

    /** Lives as long as the process. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        // The in-memory history follows the stored switch.
        scope.launch {
            // The first emission sets the history store's initial state. distinctUntilChanged
            // means later writes happen only when the switch actually flips.
            preferences.preferences.map { it.historyEnabled }.distinctUntilChanged().collect { historyStore.enabled = it }
        }
    }
}
