package org.elsafen.server.suggest

/**
 * Combines a local history SuggestionsProvider with an upstream provider.
 *
 * Per-source toggles let the host turn either side on or off at runtime.
 * Local suggestions are enabled by default.
 *
 * Ordering: local results first, then upstream extras that are not case-insensitive
 * duplicates of an earlier entry. The combined list is capped at [maxTotal] (default 8).
 */
class CompositeSuggestionsProvider(
    private val history: SuggestionsProvider,
    private val upstream: SuggestionsProvider,
    private val upstreamEnabled: () -> Boolean,
    /**
     * Whether the local history source is queried. Defaults to on. Exposed as a
     * provider lambda mirroring [upstreamEnabled].
     */
    private val localEnabled: () -> Boolean = { true },
    private val maxTotal: Int = 8,
) : SuggestionsProvider {

    override suspend fun suggest(query: String, limit: Int): List<String> {
        if (query.isBlank()) return emptyList()
        // A caller limit of 10 with maxTotal 8 gives cap 8; a zero or negative cap returns
        // nothing.
        val cap = minOf(limit, maxTotal)
        if (cap <= 0) return emptyList()

        val historyResults = if (localEnabled()) history.suggest(query, cap) else emptyList()
        // Each source is asked for the full cap, so either can fill the list alone.
        val upstreamResults = if (upstreamEnabled()) upstream.suggest(query, cap) else emptyList()

        val out = LinkedHashSet<String>()
        for (term in historyResults + upstreamResults) {
            if (term.isBlank()) continue
            // Dedupe case-insensitively, keeping the first (local-first) occurrence.
            val dup = out.any { it.equals(term, ignoreCase = true) }
            if (!dup) out.add(term)
        }
        // Up to twice cap entries can survive dedupe, so the list is trimmed here.
        return out.take(cap)
    }
}
