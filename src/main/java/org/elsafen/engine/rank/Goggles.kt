/*
 * Turns goggle text into at most one lens. Each line starting with "!" is either a name line,
 * whose last occurrence wins, or ignored. Other lines give a pattern before "$" and
 * comma-separated options after it. The first known action option sets the rule, and the site
 * comes from a site= option or else from the pattern's host.
 */
package org.elsafen.engine.rank

/** Parses goggle files: `! name:` names the lens, other `!` lines are comments, `$boost`/`$downrank`/`$discard` act on a site. */
object Goggles {
    private val NAME = Regex("""^!\s*name\s*:\s*(.+)$""", RegexOption.IGNORE_CASE)

    /** One lens carrying the file's site rules, or nothing when no rule parses. */
    fun parse(text: String): List<Lens> {
        var name: String? = null
        val rules = mutableListOf<GoggleRule>()
        for (raw in text.lineSequence()) {
            val line = raw.trim()
            if (line.startsWith("!")) {
                NAME.find(line)?.let { name = it.groupValues[1].trim() }
                continue
            }
            val pattern = line.substringBefore('$')
            // A line without "$" yields one empty option, finds no action and is skipped.
            val options = line.substringAfter('$', "").split(',').map { it.trim().lowercase() }
            val action = options.firstNotNullOfOrNull {
                when (it.substringBefore('=')) {
                    "boost" -> RankRule.RAISE
                    "downrank" -> RankRule.LOWER
                    "discard" -> RankRule.BLOCK
                    else -> null
                }
            } ?: continue
            // An explicit site= option takes precedence over the host in the pattern.
            val site = options.firstOrNull { it.startsWith("site=") }?.substringAfter('=') ?: siteOf(pattern)
            if (!site.isNullOrBlank()) rules += GoggleRule(site.removePrefix("www."), action)
        }
        // A file with rules but no name line gets the lens name "Goggle".
        return if (rules.isEmpty()) emptyList() else listOf(Lens(name ?: "Goggle", rules = rules))
    }

    /** `|https://a.com^`, `||a.com^` or `a.com/path` name a site; a pattern with no dot in its host names none. */
    private fun siteOf(pattern: String): String? {
        val host = pattern.trim().trimStart('|').substringAfter("://").takeWhile { it !in "^/*|" }.lowercase()
        return host.takeIf { '.' in it && it.none(Char::isWhitespace) }
    }
}
