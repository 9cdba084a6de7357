package org.elsafen.engine.rank

/**
 * Top-level personalization model. Carries the configuration plus
 * two key→stats maps (domain + query-target pair).
 */
class PersonalizationModel(
    val config: PersonalizationConfig = PersonalizationConfig(),
    val domains: MutableMap<String, KeyStats> = mutableMapOf(),
    val qtPairs: MutableMap<String, KeyStats> = mutableMapOf(),
    // Count of clicked queries observed.
    var totalClickedQueries: Int = 0,
) {
    /**
     * True only when both maps are empty and no clicked query was counted; config is not
     * considered.
     */
    val isEmpty: Boolean
        get() = domains.isEmpty() && qtPairs.isEmpty() && totalClickedQueries == 0
}
