/*
 * Forwards a domain and its rank rule to the view model's setDomainRule.
 */
package org.elsafen.ui.search

import org.elsafen.engine.rank.RankRule

class SetDomainRuleFunction(private val viewModel: SearchViewModel) : (String, RankRule) -> Unit {
    override fun invoke(domain: String, rule: RankRule) {
        viewModel.setDomainRule(domain, rule)
    }
}
