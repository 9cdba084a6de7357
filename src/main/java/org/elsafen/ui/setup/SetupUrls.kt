package org.elsafen.ui.setup

/**
 * The address values listed on the setup screen, all derived from one port. `visitUrl` is the
 * local home address; the two templates carry a `%s` placeholder for the query.
 */
data class SetupUrls(val visitUrl: String, val searchTemplateUrl: String, val suggestionsTemplateUrl: String)

/** Builds the setup addresses for a local server on [port]. */
fun setupUrls(port: Int) = SetupUrls(
    visitUrl = "http://127.0.0.1:$port/",
    searchTemplateUrl = "http://127.0.0.1:$port/search?q=%s",
    suggestionsTemplateUrl = "http://127.0.0.1:$port/suggest?q=%s",
)
