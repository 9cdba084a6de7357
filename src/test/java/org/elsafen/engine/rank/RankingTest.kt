/*
 * Checks `Ranking.apply` and `Personalizer` on four fixed results. `order` runs `Ranking.apply`
 * with the given rules, active lens, slop mode and sort at a fixed `now`, and keeps only the
 * titles, so each assertion reads as an expected ordering. The personalization test checks that an
 * empty model leaves the order alone and that repeated clicks lift one domain.
 */
package org.elsafen.engine.rank

import org.elsafen.engine.sort.SortMode
import org.elsafen.server.SearchResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RankingTest {
    /**
     * This is 20,000 days counted in milliseconds, a fixed instant so date-based scoring never
     * depends on the clock.
     */
    private val now = 20_000L * 86_400_000L
    private val results = listOf(
        SearchResult("Alpha news", "https://a.com/1", "kotlin today", date = "2024-10-01"),
        SearchResult("Beta", "https://www.b.org/2", "coffee", date = "2024-10-05"),
        SearchResult("Slop", "https://x.contentfarm.ai/3", "kotlin tips"),
        SearchResult("Docs", "https://docs.c.net/4", "kotlin docs", date = "2023-01-01"),
    )

    private fun order(rules: RankingRules = RankingRules.EMPTY, lens: String? = null, slop: String = "off", sort: SortMode = SortMode.RELEVANCE) =
        Ranking.apply(results, rules, lens, slop, sort, now).map { it.title }

    @Test
    fun domainRulesLensesGogglesSlopAndSort() {
        // `PIN` puts Docs first, `BLOCK` drops Beta, and `LOWER` sends Alpha news below the
        // unruled Slop.
        assertEquals(listOf("Docs", "Slop", "Alpha news"), order(RankingRules(mapOf("c.net" to RankRule.PIN, "a.com" to RankRule.LOWER, "b.org" to RankRule.BLOCK))))
        assertEquals(listOf("Docs", "Alpha news", "Beta", "Slop"), order(RankingRules(mapOf("c.net" to RankRule.RAISE)), slop = "downrank"))
        // Under "hide", Slop is removed outright, whereas "downrank" above only moved it last.
        assertEquals(listOf("Alpha news", "Beta", "Docs"), order(slop = "hide"))
        // Newest first by date; Slop has no date and goes last.
        assertEquals(listOf("Beta", "Alpha news", "Docs", "Slop"), order(sort = SortMode.DATE))
        val lens = Lens("Dev", includeDomains = listOf("c.net", "a.com", "contentfarm.ai"), includeKeywords = listOf("kotlin"), excludeKeywords = listOf("tips"))
        // The lens is selected as "dev" although it is named "Dev". Slop is dropped for its
        // excluded keyword and Beta for its unlisted domain.
        assertEquals(listOf("Alpha news", "Docs"), order(RankingRules(lenses = listOf(lens)), lens = "dev"))
        val goggles = Goggles.parse("! name: Mine\n! a comment\n\$boost=3,site=c.net\n\$discard,site=a.com\n|https://b.org^\$downrank\nnot a rule")
        // The boost lifts Docs, the discard removes Alpha news, and the downrank puts Beta last.
        // The "!" lines and the unparsable line add no rules.
        assertEquals(listOf("Docs", "Slop", "Beta"), order(RankingRules(lenses = goggles), lens = "Mine"))
    }

    @Test
    fun clicksMovePersonalization() {
        val model = PersonalizationModel()
        val terms = Personalizer.queryTerms("The Kotlin docs")
        assertEquals(results, Personalizer.rerank(model, terms, results, now))
        repeat(5) { Personalizer.updateFromClick(model, results, 3, terms, now) }
        // Five clicks on index 3, the Docs result, leave docs.c.net's alpha at exactly 7.0.
        assertEquals(7.0, model.domains.getValue("docs.c.net").alpha, 1e-9)
        assertTrue(Personalizer.rerank(model, terms, results, now).indexOfFirst { it.title == "Docs" } < 3)
    }
}
