package org.elsafen.server

import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

/** Replies with a plain-text "ok". */
internal suspend fun RoutingContext.okResponse() {
    // Status defaults to 200 OK and the content type to plain text.
    call.respondText("ok")
}
