/*
 * Keeps each setup-screen tag as a compile-time string constant, so the screen and tests that look
 * up a tag share the same value.
 */
package org.elsafen.ui.setup

/** Centralised `testTag` names for [BrowserSetupScreen]. */
object SetupTestTags {
    const val NOT_RUNNING = "setup_not_running"
    const val OPEN_BROWSER = "setup_open_browser"
    const val VISIT_COPY = "setup_visit_copy"
    const val TEMPLATE_COPY = "setup_template_copy"
    const val SUGGEST_COPY = "setup_suggest_copy"
}
