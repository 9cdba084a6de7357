/*
 * Learns per domain, and per query-term|domain pair, how often a result was clicked (alpha) versus
 * skipped (beta), starting from a prior. updateFromClick mutates the model in place, and the
 * caller must save it to keep the change. rerank reads the same maps. Both first pull stored
 * counts back toward the prior by the days elapsed, so old evidence fades.
 */
package org.elsafen.engine.rank

import org.elsafen.server.SearchResult
import kotlin.math.abs
import kotlin.math.pow

/** Learns from clicks which domains the owner prefers and re-ranks results by it. */
object Personalizer {
    private const val DAY_MS = 86_400_000L
    private val SPLIT = Regex("""[^\p{L}\p{N}]+""")
    private val STOP = setOf("the", "and", "for", "with", "how", "what", "are", "was", "from", "that", "this", "les", "der", "die", "das", "und")

    /** Lowercased words of the query, without one-letter words and common stop words. */
    fun queryTerms(query: String): List<String> =
        query.lowercase().split(SPLIT).filter { it.length > 1 && it !in STOP }.distinct()

    /** The clicked result's domain counts a success, each result shown above it a skip; the same for term|domain pairs. */
    fun updateFromClick(model: PersonalizationModel, displayed: List<SearchResult>, position: Int, terms: List<String>, nowMs: Long) {
        // An out-of-range position changes nothing, not even the click count.
        if (position !in displayed.indices) return
        val c = model.config
        val today = nowMs / DAY_MS
        val clicked = displayed[position].domain
        // Results above the click count as skips, except those from the clicked domain or with no
        // domain.
        val skipped = displayed.take(position).map { it.domain }.filter { it.isNotEmpty() && it != clicked }.distinct()
        fun bump(domain: String, hit: Boolean) {
            for ((map, key) in listOf(model.domains to domain) + terms.map { model.qtPairs to "$it|$domain" }) {
                // A key seen for the first time starts at the prior counts, dated today.
                val s = map[key]?.let { decayed(it, c, today) } ?: KeyStats(c.alphaPrior, c.betaPrior, today)
                // The decayed counts plus this event are stored with today's date, so future decay
                // starts from now.
                map[key] = KeyStats(s.alpha + if (hit) 1 else 0, s.beta + if (hit) 0 else 1, today)
            }
        }
        if (clicked.isNotEmpty()) bump(clicked, true)
        skipped.forEach { bump(it, false) }
        evict(model.domains, c.maxDomains)
        evict(model.qtPairs, c.maxQtPairs)
        model.totalClickedQueries += 1
    }

    /** Stable re-sort by position score times the learned boost; unchanged until enough clicks were seen. */
    fun rerank(model: PersonalizationModel, terms: List<String>, results: List<SearchResult>, nowMs: Long): List<SearchResult> {
        val c = model.config
        // Below minSignalQueries clicks, the order is returned untouched.
        if (model.totalClickedQueries < c.minSignalQueries) return results
        val today = nowMs / DAY_MS
        fun boost(s: KeyStats?, minImpressions: Int): Double {
            val d = s?.let { decayed(it, c, today) } ?: return 1.0
            // Only evidence beyond the prior counts as impressions.
            if (d.alpha + d.beta - c.alphaPrior - c.betaPrior < minImpressions) return 1.0
            // With alpha 3, beta 1 and globalMu 0.5, the click rate 0.75 gives a boost of 1.5,
            // which is then clamped to the configured range.
            val b = (d.alpha / (d.alpha + d.beta) / c.globalMu).coerceIn(c.boostMin, c.boostMax)
            // Boosts within epsilon of neutral are noise.
            return if (abs(b - 1) < c.epsilon) 1.0 else b
        }
        // The position score 1/(i+1) is multiplied by the boost. A result at index 1 with a boost
        // of 2.5 scores 1.25 and passes one at index 0 with a boost of 1.0. The sort is stable for
        // equal scores.
        return results.withIndex().sortedByDescending { (i, r) ->
            val pairs = terms.fold(1.0) { acc, t -> acc * boost(model.qtPairs["$t|${r.domain}"], c.minQtImpressions) }
            (boost(model.domains[r.domain], c.minDomainImpressions) * pairs).coerceIn(c.boostMin, c.boostMax) / (i + 1)
        }.map { it.value }
    }

    /** Pulls counts back toward the prior by the half-life since the key was last seen. */
    private fun decayed(s: KeyStats, c: PersonalizationConfig, today: Long): KeyStats {
        // After one half-life, the excess over the prior is halved. A future lastSeen counts as
        // zero days elapsed.
        val f = 0.5.pow((today - s.lastSeenEpochDays).coerceAtLeast(0) / c.halfLifeDays)
        // lastSeen is kept here; only a new event in updateFromClick moves it forward.
        return KeyStats(c.alphaPrior + (s.alpha - c.alphaPrior) * f, c.betaPrior + (s.beta - c.betaPrior) * f, s.lastSeenEpochDays)
    }

    private fun evict(map: MutableMap<String, KeyStats>, max: Int) {
        if (map.size <= max) return
        // Keys seen longest ago are removed until the map holds max entries.
        map.entries.sortedBy { it.value.lastSeenEpochDays }.take(map.size - max).map { it.key }.forEach { map.remove(it) }
    }
}
