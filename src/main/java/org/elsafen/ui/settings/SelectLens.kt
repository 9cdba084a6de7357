/*
 * Makes the named lens active, then republishes the reloaded rules to the view model.
 */
package org.elsafen.ui.settings

import org.elsafen.data.prefs.RankingPreferences

suspend fun selectLens(prefs: RankingPreferences, name: String, model: SettingsViewModel) {
    prefs.setActiveLens(name)
    model.mutableRankingRules.value = prefs.load() // immediate refresh
}
