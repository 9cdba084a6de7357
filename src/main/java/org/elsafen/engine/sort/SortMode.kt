/*
 * Maps each ordering to its stored string. fromValue trims and lowercases its input, so " Date "
 * gives DATE.
 */
package org.elsafen.engine.sort

/** How a result list is ordered; [value] is the stored and submitted form. */
enum class SortMode(val value: String) {
    FRESH_RELEVANT("fresh"),
    DATE("date"),
    RELEVANCE("relevance");

    companion object {
        /** Unknown or missing values give null, so callers pick their own fallback. */
        fun fromValue(value: String?): SortMode? = entries.firstOrNull { it.value == value?.trim()?.lowercase() }
    }
}
