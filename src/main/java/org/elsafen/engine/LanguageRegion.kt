package org.elsafen.engine

/**
 * Language + region settings passed to search backends. `ddg*` keys are for DuckDuckGo,
 * `brave*` keys are for Brave Search. All default to an empty string.
 */
data class LanguageRegion(
    val ddgKl: String = "", // DDG kl, e.g. "uk-uk"
    val braveSearchLang: String = "", // Brave `search_lang`, e.g. "uk"
    val braveCountry: String = "", // Brave `country`, e.g. "ua"
    val braveUiLang: String = "", // Brave `ui_lang`, e.g. "uk-UA"
)
