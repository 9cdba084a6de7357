package org.elsafen.ui.search

import androidx.compose.runtime.Composable
import org.elsafen.engine.rank.RankRule
import org.elsafen.server.SearchResult

@Composable
fun ResultCard(result: SearchResult, onOpen: (String) -> Unit, onSetDomainRule: (String, RankRule) -> Unit) {
    TODO()
}
