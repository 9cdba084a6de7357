package org.elsafen.server

import android.content.Context
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import org.elsafen.data.history.HistoryStore
import org.elsafen.data.prefs.PersonalizationPreferences
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.server.suggest.NoSuggestionsProvider
import org.elsafen.server.suggest.SuggestionsProvider
import org.elsafen.ui.prefs.PreferencesRepository

/**
 * Embedded HTTP server (Ktor CIO) serving the search module.
 *
 * Started and stopped explicitly through [start], [restart] and [stop].
 */
class SearchServer(
    private val provider: SearchResultProvider = StubSearchResultProvider(),
    /**
     * Guard held while requests are handled. Defaults to a no-op.
     */
    private val guard: RequestWakeGuard = NoopRequestWakeGuard,

    /**
     * Search autocomplete provider. Defaults to [NoSuggestionsProvider].
     */
    private val suggestionsProvider: SuggestionsProvider = NoSuggestionsProvider,

    /**
     * Ranking preferences handed to the search module; may be null.
     */
    private val rankingPreferences: RankingPreferences? = null,

    /**
     * User preferences repository handed to the search module; may be null.
     */
    private val userPreferences: PreferencesRepository? = null,

    /**
     * Local search history; may be null.
     */
    private val historyStore: HistoryStore? = null,

    /**
     * Personalization preferences; may be null.
     */
    private val personalizationPreferences: PersonalizationPreferences? = null,

    /**
     * Whether personalization is enabled. Defaults to `false`.
     */
    private val personalizationEnabled: suspend () -> Boolean = { false },

    /**
     * Supplies the update banner, if any. Defaults to none.
     */
    private val updateBanner: suspend () -> Pair<String, String>? = { null },

    /**
     * Bearer token supplier. The token is only read and passed to the module
     * when network access is enabled.
     */
    private val accessToken: () -> String? = { null },

    /**
     * Optional application context handed to the search module.
     */
    private val appContext: Context? = null,

    /**
     * Engine catalog handed to the search module.
     */
    private val engineCatalog: List<EngineCatalogEntry> = emptyList(),
) {

    /**
     * Interface the server is bound to right now. Filled when [start] binds and reset
     * on [stop].
     */
    @Volatile
    var boundHost: String? = null
        private set

    @Volatile private var server: EmbeddedServer<*, *>? = null

    /**
     * The port the server was started on. This can differ from the
     * `preferredPort` argument of [start] when that port is not free.
     * Returns `-1` while the server is stopped.
     */
    @Volatile
    var boundPort: Int = -1
        private set

    val isRunning: Boolean get() = server != null

    /**
     * Boots the embedded Ktor server.
     *
     * `preferredPort` is probed first; a free loopback port is picked only
     * when it is not free. Callers should read [boundPort] afterwards.
     *
     * Returns the port the server was started on; if it is already running,
     * returns the current [boundPort].
     */
    @Synchronized
    fun start(preferredPort: Int = 8787, networkAccessEnabled: Boolean = false): Int {
        // A second start is a no-op even when networkAccessEnabled differs from the first call.
        // Use restart to change the binding.
        if (server != null) return boundPort

        val bindHost = bindHost(networkAccessEnabled)
        // The module and boundPort always see the chosen port, which may differ from
        // preferredPort.
        val port = if (isLoopbackPortFree(preferredPort)) preferredPort else freeLoopbackPort()
        // With network access disabled, the token supplier is never called and the module receives
        // null.
        val token = if (networkAccessEnabled) accessToken() else null
        val engine = embeddedServer(CIO, port = port, host = bindHost) {
            searchModule(
                this@embeddedServer,
                provider,
                guard = this@SearchServer.guard,
                suggestionsProvider = suggestionsProvider,
                rankingPreferences = rankingPreferences,
                userPreferences = userPreferences,
                historyStore = this@SearchServer.historyStore,
                personalizationPreferences = personalizationPreferences,
                personalizationEnabled = personalizationEnabled,
                updateBanner = updateBanner,
                accessToken = token,
                appContext = appContext,
                engineCatalog = engineCatalog,
                serverPort = { port },
            )
        }
        // Start without blocking the caller.
        engine.start(wait = false)
        // These fields are assigned only after engine.start returns. If building or starting the
        // engine throws, server stays null and boundPort stays -1, so isRunning remains false.
        server = engine
        boundPort = port
        boundHost = bindHost
        return port
    }

    /**
     * Stops the server and starts it again. Returns the new bound port.
     */
    @Synchronized
    fun restart(preferredPort: Int = 8787, networkAccessEnabled: Boolean = false): Int {
        // restart calls stop and start, both @Synchronized on the same monitor. JVM monitors are
        // reentrant, so the nested calls don't deadlock, and no other thread can start or stop the
        // server in between.
        stop()
        return start(preferredPort, networkAccessEnabled)
    }

    // The defaults give in-flight requests up to 500 ms to finish, with a 3 s upper bound on the
    // whole shutdown.
    @Synchronized
    fun stop(gracePeriodMillis: Long = 500L, timeoutMillis: Long = 3_000L) {
        // When already stopped, this only resets the fields, so repeated stop calls are harmless.
        server?.stop(gracePeriodMillis, timeoutMillis)
        server = null
        boundPort = -1
        boundHost = null
    }
}
