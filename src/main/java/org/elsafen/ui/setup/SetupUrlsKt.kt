@file:JvmName("SetupUrlsKt")

package org.elsafen.ui.setup

/** Builds the setup addresses for a local server on [port]. */
fun setupUrls(port: Int) = SetupUrls(
    visitUrl = "http://127.0.0.1:$port/",
    searchTemplateUrl = "http://127.0.0.1:$port/search?q=%s",
    suggestionsTemplateUrl = "http://127.0.0.1:$port/suggest?q=%s",
)
