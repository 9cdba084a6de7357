package org.elsafen.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

import org.elsafen.data.prefs.PersonalizationPreferences
import org.elsafen.engine.rank.Personalizer

/**
 * Owner-only click redirect.
 *  - `rid` is the render id the results page was emitted under.
 *  - `pos` is the 0-based render position that was clicked.
 *
 * `rid + pos` is resolved against the render cache to recover the result
 * URL; unknown ids, bad positions and unsafe URLs redirect to `/`. When
 * personalization is enabled the click also updates the [Personalizer]
 * model; failures there are ignored.
 */
internal suspend fun RoutingContext.handleClick(
    renderCache: LinkedHashMap<String, RenderedResults>,
    personalizationPreferences: PersonalizationPreferences?,
    isPersonalizationEnabled: suspend () -> Boolean,
) {
    // Non-owners get a plain 404, and the render cache is never read for them.
    if (!call.isOwnerRequest()) {
        call.respondText("not found", status = HttpStatusCode.NotFound)
        return
    }
    val renderId = call.request.queryParameters["rid"].orEmpty()
    // The cache is guarded by locking the map itself, so every other access must synchronize on
    // this same instance.
    val cachedResults = synchronized(renderCache) { renderCache[renderId] }
    val clickedPosition = call.request.queryParameters["pos"]?.toIntOrNull()
    // A missing or non-numeric pos, or one below 0 or past the last item, falls back to the home
    // redirect.
    if (cachedResults == null || clickedPosition == null || clickedPosition !in cachedResults.items.indices) {
        call.respondRedirect("/", permanent = false)
        return
    }
    // Each item pairs the URL (first) with the displayed result (second) that the personalizer
    // receives.
    val targetUrl = cachedResults.items[clickedPosition].first
    if (!isSafeHttpUrl(targetUrl)) {
        call.respondRedirect("/", permanent = false)
        return
    }
    if (personalizationPreferences != null && isPersonalizationEnabled()) {
        // Any failure while loading, updating or saving the model is swallowed, so the redirect
        // still happens.
        runCatching {
            val model = personalizationPreferences.load()
            val displayedResults = cachedResults.items.map { it.second }
            Personalizer.updateFromClick(
                model,
                displayedResults,
                clickedPosition,
                Personalizer.queryTerms(cachedResults.query),
                System.currentTimeMillis(),
            )
            personalizationPreferences.save(model)
        }
    }
    // Temporary, so clients do not cache a redirect tied to one render id.
    call.respondRedirect(targetUrl, permanent = false)
}
