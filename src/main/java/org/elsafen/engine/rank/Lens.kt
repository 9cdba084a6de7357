/*
 * Declares the stored shapes of ranking configuration. Every field has a default, so older or
 * partial JSON decodes with empty lists and maps. EMPTY is what a failed load falls back to.
 */
package org.elsafen.engine.rank

import kotlinx.serialization.Serializable

/** A named view over results: non-empty include lists narrow, exclude lists drop, [rules] are an imported goggle's site actions. */
@Serializable
data class Lens(
    val name: String,
    val includeDomains: List<String> = emptyList(),
    val excludeDomains: List<String> = emptyList(),
    val includeKeywords: List<String> = emptyList(),
    val excludeKeywords: List<String> = emptyList(),
    val rules: List<GoggleRule> = emptyList(),
)

/** Everything the owner stored to shape ranking: per-domain rules, lenses and the active lens. */
@Serializable
data class RankingRules(
    val domainRules: Map<String, RankRule> = emptyMap(),
    val lenses: List<Lens> = emptyList(),
    val activeLens: String? = null,
) {
    companion object {
        val EMPTY = RankingRules()
    }
}
