package org.elsafen.engine.rank

import kotlinx.serialization.Serializable

/**
 * A named view over results: only the include lists narrow (when non-empty), the exclude lists
 * drop, and [rules] are the per-site goggle actions that come with an imported goggle.
 */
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
