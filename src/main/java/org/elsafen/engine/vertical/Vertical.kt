package org.elsafen.engine.vertical

/**
 * Search vertical a query can be scoped to.
 *
 * `web` (general) is the fallback for unknown or missing values.
 */
enum class Vertical(val value: String) {
    WEB("web"),
    NEWS("news"),
    FORUMS("forums"),
    ACADEMIC("academic");

    companion object {
        /**
         * Input is trimmed and lowercased first, so " News " gives NEWS; null, blank or unknown
         * gives WEB.
         */
        fun fromValue(value: String?): Vertical =
            entries.firstOrNull { it.value == value?.trim()?.lowercase() } ?: WEB
    }
}
