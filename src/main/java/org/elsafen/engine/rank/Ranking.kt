/*
 * Turns merged results into the displayed order. Results outside the chosen lens, or whose rule is
 * BLOCK, are dropped. The rest are ordered by the sort mode and reranked by personalization when a
 * model is given. Finally, a stable sort groups them into tiers by rule. The rule for a result
 * comes from the owner's domain rules, then the lens's goggle rules, then the AI-slop mode.
 */
package org.elsafen.engine.rank

import org.elsafen.engine.sort.SortMode
import org.elsafen.server.SearchResult
import java.time.LocalDate
import kotlin.math.pow

/** Applies the owner's [RankingRules], a lens, the AI-slop mode, the sort mode and personalization to merged results. */
object Ranking {
    /** Sites that mass-produce machine-written pages; the AI-slop setting downranks or hides them. */
    val AI_SLOP_DOMAINS = setOf("contentfarm.ai", "autoblogger.net", "gptarticles.io", "seoslop.com", "aiwrittenhub.com")

    /**
     * BLOCK has no tier because such results are filtered out before the tier sort.
     */
    private val TIER = mapOf(RankRule.PIN to 0, RankRule.RAISE to 1, RankRule.NORMAL to 2, RankRule.LOWER to 3)

    /** [lensName] picks a lens of [rules] (a `+scope` or the active one); [model] is given only when personalization applies. */
    fun apply(
        results: List<SearchResult>,
        rules: RankingRules,
        lensName: String?,
        slopMode: String,
        sort: SortMode,
        nowMs: Long,
        model: PersonalizationModel? = null,
        terms: List<String> = emptyList(),
    ): List<SearchResult> {
        // Lens names match regardless of case; an unknown name means no lens filter.
        val lens = lensName?.let { n -> rules.lenses.firstOrNull { it.name.equals(n, ignoreCase = true) } }
        val kept = results.filter { (lens == null || inLens(it, lens)) && ruleFor(it, rules, lens, slopMode) != RankRule.BLOCK }
        var ordered = sorted(kept, sort, nowMs)
        // Personalization reorders within the sorted list, and the tier sort afterwards still
        // places every raised result above normal ones.
        if (model != null) ordered = Personalizer.rerank(model, terms, ordered, nowMs)
        // Rules move whole tiers (a raised result outranks every normal one); the sort holds within a tier.
        return ordered.sortedBy { TIER[ruleFor(it, rules, lens, slopMode)] }
    }

    /** True when [domain] is [site] or one of its subdomains. */
    fun matches(domain: String, site: String): Boolean {
        val s = site.trim().lowercase().removePrefix("www.")
        // "news.example.com" matches "example.com", but "badexample.com" does not, because of the
        // required dot.
        return s.isNotEmpty() && (domain == s || domain.endsWith(".$s"))
    }

    private fun ruleFor(r: SearchResult, rules: RankingRules, lens: Lens?, slopMode: String): RankRule {
        // The most specific site wins; the owner's own domain rules come before a goggle's.
        val explicit = rules.domainRules.entries.filter { matches(r.domain, it.key) }.maxByOrNull { it.key.length }?.value
            ?: lens?.rules?.filter { matches(r.domain, it.site) }?.maxByOrNull { it.site.length }?.action
        // An explicit NORMAL falls through, so it does not exempt a slop site from the slop mode.
        if (explicit != null && explicit != RankRule.NORMAL) return explicit
        if (AI_SLOP_DOMAINS.none { matches(r.domain, it) }) return RankRule.NORMAL
        return when (slopMode) {
            "hide" -> RankRule.BLOCK
            "downrank" -> RankRule.LOWER
            else -> RankRule.NORMAL
        }
    }

    private fun inLens(r: SearchResult, lens: Lens): Boolean {
        val text = "${r.title} ${r.snippet}".lowercase()
        fun anyDomain(list: List<String>) = list.any { matches(r.domain, it) }
        fun anyWord(list: List<String>) = list.any { it.lowercase() in text }
        // Exclusions win over inclusions. Keyword checks are plain substring matches on the
        // lowercased title and snippet.
        return !anyDomain(lens.excludeDomains) && !anyWord(lens.excludeKeywords) &&
            (lens.includeDomains.isEmpty() || anyDomain(lens.includeDomains)) && (lens.includeKeywords.isEmpty() || anyWord(lens.includeKeywords))
    }

    /**
     * Only the first ten characters are parsed as an ISO date, so a full timestamp still yields
     * its day. Anything unparsable counts as undated.
     */
    private fun epochDay(r: SearchResult): Long? = r.date?.let { runCatching { LocalDate.parse(it.take(10)).toEpochDay() }.getOrNull() }

    private fun sorted(list: List<SearchResult>, sort: SortMode, nowMs: Long): List<SearchResult> = when (sort) {
        SortMode.RELEVANCE -> list
        // Undated results sink below all dated ones.
        SortMode.DATE -> list.sortedByDescending { epochDay(it) ?: Long.MIN_VALUE }
        SortMode.FRESH_RELEVANT -> {
            val today = nowMs / 86_400_000L
            // Relevance falls with merged position; freshness adds up to 1 and halves each month.
            list.withIndex().sortedByDescending { (i, r) ->
                val fresh = epochDay(r)?.let { 0.5.pow((today - it).coerceAtLeast(0) / 30.0) } ?: 0.0
                (1 + fresh) / (1 + i * 0.2)
            }.map { it.value }
        }
    }
}
