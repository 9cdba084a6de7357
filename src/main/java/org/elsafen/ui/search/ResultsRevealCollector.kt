/*
 * Takes pairs of last visible index and total item count, and raises the revealed count by ten
 * whenever the visible window gets near the end.
 */
package org.elsafen.ui.search

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector
import org.elsafen.server.SearchResult

class ResultsRevealCollector(
    private val results: List<SearchResult>,
    private val revealed: MutableIntState
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (lastVisibleIndex, total) = value

        // Infinite scroll — load more when the visible window nears the end of what's loaded.
        if (total > 0) {
            // With total 20, last visible indices of 17 and above count as near the end.
            val nearEnd = lastVisibleIndex >= total - 3
            if (nearEnd &&
                revealed.intValue < results.size
            ) {
                // Capped at the result count, so revealed 25 of 30 becomes 30, not 35.
                revealed.intValue = (revealed.intValue + 10).coerceAtMost(results.size)
            }
        }
    }
}
