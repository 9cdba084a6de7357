package org.elsafen.server

import android.content.Context
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.security.MessageDigest
import java.security.SecureRandom
import org.elsafen.data.history.HistoryEntry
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
) {
    val renderCache = RenderCache()
    val renderRng = SecureRandom()
    application.install(ContentNegotiation) { json() }
    // Another host must show the token; the device itself (loopback) never needs it.
    if (accessToken != null) {
        application.intercept(ApplicationCallPipeline.Plugins) {
            if (!call.isOwnerRequest() && !bearerMatches(call, accessToken)) {
                call.respondText("Unauthorized", status = HttpStatusCode.Unauthorized)
                finish()
            }
        }
    }
    application.routing {
        get("/") { searchRouteHandler(rankingPreferences, updateBanner, userPreferences, appContext) }
        get("/search") {
            // Only the owner's searches are remembered; the store drops them while disabled.
            val q = call.request.queryParameters["q"].orEmpty().take(512).trim()
            if (q.isNotEmpty() && call.isOwnerRequest()) historyStore?.add(HistoryEntry(q, System.currentTimeMillis()))
            handleSearch(rankingPreferences, guard, personalizationEnabled, updateBanner, userPreferences, provider, renderCache, renderRng, appContext)
        }
        get("/api/search") { handleSearch(rankingPreferences, guard, userPreferences, provider) }
        get("/suggest") { suggestHandler(suggestionsProvider) }
        get("/opensearch.xml") { openSearchDescriptorHandler(serverPort) }
        get("/settings") { respondSettingsPage(rankingPreferences, userPreferences, historyStore, engineCatalog, appContext) }
        post("/settings") { if (userPreferences == null) notFound() else savePreferencesForm(userPreferences, engineCatalog) }
        post("/settings/lens") { if (rankingPreferences == null) notFound() else saveRankingLensForm(rankingPreferences) }
        post("/settings/lens/remove") { removeLens(rankingPreferences) }
        post("/settings/goggles") { saveGoggles(rankingPreferences) }
        post("/settings/goggles/clear") { clearGoggles(rankingPreferences) }
        post("/settings/history/clear") { if (userPreferences == null) notFound() else clearHistory(userPreferences, historyStore) }
        post("/settings/personalization/reset") {
            if (userPreferences == null) notFound() else resetPersonalization(userPreferences, personalizationPreferences)
        }
        get("/settings/personalization/export") { exportPersonalization(userPreferences, personalizationPreferences) }
        post("/settings/personalization/import") { importPersonalization(userPreferences, personalizationPreferences) }
        get("/click") { handleClick(renderCache, personalizationPreferences, personalizationEnabled) }
        post("/rule") { setDomainRuleHandler(rankingPreferences) }
        post("/lens") { setLensHandler(rankingPreferences) }
        get("/ok") { okResponse() }
    }
}

/** The answer an owner-only route gives when its store is missing. */
private suspend fun RoutingContext.notFound() = call.respondText("Not found", status = HttpStatusCode.NotFound)

/** `Authorization: Bearer <token>` with a non-blank token, compared in constant time. */
private fun bearerMatches(call: ApplicationCall, token: String): Boolean =
    token.isNotBlank() && MessageDigest.isEqual(call.request.headers[HttpHeaders.Authorization]?.toByteArray(), "Bearer $token".toByteArray())
