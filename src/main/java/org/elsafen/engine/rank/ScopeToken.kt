package org.elsafen.engine.rank

/** Parses a `+scope` token in a query (e.g. `social +socials`) and matches it case-insensitively against lens names. */
object ScopeToken {
    private val WHITESPACE = Regex("""\s+""")

    /**
     * Returns `query` with the first matching `+token` removed (remaining tokens joined by single
     * spaces) paired with the matched lens name. If the query has no `+token` that matches a lens,
     * the query is returned unchanged with a null scope.
     *
     * A token matches a lens when it equals the first word of the lens name (ignoring case), or when
     * both are equal after lowercasing and dropping everything but letters and digits.
     */
    fun parse(query: String, rules: RankingRules): Pair<String, String?> {
        if (!query.contains('+')) return query to null
        val tokens = WHITESPACE.split(query).filter { it.isNotEmpty() }
        var i = 0
        while (i < tokens.size) {
            val t = tokens[i]
            // A lone `+` is skipped. Non-matching `+words` stay in the query and the scan moves
            // on.
            if (t.length >= 2 && t.startsWith('+')) {
                // Bare form: `+word` (no quotes).
                val candidate = t.substring(1)
                matchScope(candidate, rules)?.let { name ->
                    val remaining = tokens.subList(0, i) + tokens.subList(i + 1, tokens.size)
                    // Only on a match is spacing collapsed.
                    return remaining.joinToString(" ") to name
                }
            }
            i++
        }
        return query to null
    }

    private fun matchScope(candidate: String, rules: RankingRules): String? {
        val lower = candidate.lowercase()
        for (lens in rules.lenses) {
            // All lenses are checked by first word before any normalized comparison, so a
            // first-word match on a later lens beats a normalized match on an earlier one.
            val first = lens.name.trim().split(WHITESPACE).firstOrNull()?.lowercase()
            if (first == lower) return lens.name
        }
        val normToken = normalize(candidate)
        // Guards tokens like `+!!` that normalize to empty, which would otherwise match any lens
        // name with no letters or digits.
        if (normToken.isNotEmpty()) {
            for (lens in rules.lenses) {
                // For example, `+Social-Media` becomes "socialmedia" and matches the lens "Social
                // Media".
                if (normalize(lens.name) == normToken) return lens.name
            }
        }
        return null
    }

    private fun normalize(s: String): String =
        s.lowercase().filter { it.isLetterOrDigit() }
}
