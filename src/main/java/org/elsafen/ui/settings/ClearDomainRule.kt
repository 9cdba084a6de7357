/*
 * Resets a domain's ranking rule to NORMAL, then republishes the stored rules.
 */
package org.elsafen.ui.settings

import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.rank.RankRule

internal suspend fun SettingsViewModel.clearDomainRule(prefs: RankingPreferences, domain: String) {
        prefs.setDomainRule(domain, RankRule.NORMAL)
        // Loaded after the write so the published rules include the reset.
        mutableRankingRules.value = prefs.load()
    }
