package org.elsafen.server

import io.ktor.http.ContentType
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import org.elsafen.server.suggest.SuggestionsProvider

/**
 * OpenSearch surface: autocomplete suggestions for the `q` query parameter.
 * A blank query gets an empty suggestion list.
 */
suspend fun RoutingContext.suggestHandler(suggestionsProvider: SuggestionsProvider) {
    // A missing q counts as empty; longer queries are cut to 512 characters, so a 600-character
    // query reaches the provider as 512.
    val query = call.request.queryParameters["q"].orEmpty().take(512)
    if (query.isBlank()) {
        // A whitespace-only query is answered with an empty query string, not echoed back.
        call.respondText(suggestionsJson("", emptyList()), ContentType("application", "x-suggestions+json"))
        return
    }
    val suggestions = suggestionsProvider.suggest(query, 8)
    call.respondText(suggestionsJson(query, suggestions), ContentType("application", "x-suggestions+json"))
}
