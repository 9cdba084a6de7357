package org.elsafen.ui.search

import org.elsafen.engine.rank.RankRule

class SetDomainRuleFunction(private val viewModel: SearchViewModel) : (String, RankRule) -> Unit {
    /**
     * Passes the domain string and its rank rule, in that order.
     */
    override fun invoke(p0: String, p1: RankRule) {
        viewModel.setDomainRule(p0, p1)
    }
}
