package org.elsafen.ui.setup

/**
 * The address values listed on the setup screen, all derived from one port. `visitUrl` is the
 * local home address; the two templates carry a `%s` placeholder for the query.
 */
data class SetupUrls(val visitUrl: String, val searchTemplateUrl: String, val suggestionsTemplateUrl: String)
