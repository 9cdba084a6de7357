package org.elsafen.ui.search

import androidx.lifecycle.ViewModel
import org.elsafen.engine.rank.RankRule
import org.elsafen.engine.sort.SortMode
import org.elsafen.engine.vertical.Vertical

class SearchViewModel : ViewModel() {
    fun retry(): Unit = TODO()
    fun searchCorrected(query: String): Unit = TODO()
    fun onQueryChange(query: String): Unit = TODO()
    fun setActiveScope(scope: String): Unit = TODO()
    fun setDomainRule(domain: String, rule: RankRule): Unit = TODO()
    fun setSortMode(mode: SortMode): Unit = TODO()
    fun setVertical(vertical: Vertical): Unit = TODO()
}
