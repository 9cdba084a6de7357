/*
 * Stores a ranking rule for one host, then reloads all rules into the view model's state.
 */
package org.elsafen.ui.settings

import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.rank.RankRule

suspend fun setDomainRule(
    prefs: RankingPreferences,
    host: String,
    rule: RankRule,
    model: SettingsViewModel,
) {
    prefs.setDomainRule(host, rule)
    model.mutableRankingRules.value = prefs.load()
}
