package org.elsafen.server

import io.ktor.http.ContentType
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

/**
 * OpenSearch surface: the description document, built for the port the server is bound to.
 */
suspend fun RoutingContext.openSearchDescriptorHandler(boundPort: () -> Int) {
    // The port is read on each request, so the document names the currently bound port.
    call.respondText(
        openSearchDescriptor(boundPort()),
        ContentType("application", "opensearchdescription+xml")
    )
}
