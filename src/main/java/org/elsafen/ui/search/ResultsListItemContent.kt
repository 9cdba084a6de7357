/*
 * Renders the search result at a given list index as a ResultCard, forwarding the open and
 * domain-rule callbacks unchanged.
 */
package org.elsafen.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.elsafen.engine.rank.RankRule
import org.elsafen.server.SearchResult

class ResultsListItemContent(
    private val items: List<SearchResult>,
    private val onOpen: (String) -> Unit,
    private val onSetDomainRule: (String, RankRule) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        ResultCard(items[index], onOpen, onSetDomainRule)
    }
}
