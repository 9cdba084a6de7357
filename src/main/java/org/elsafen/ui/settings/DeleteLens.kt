/*
 * Removes the named lens from stored preferences, then republishes the reloaded ranking rules.
 */
package org.elsafen.ui.settings

import org.elsafen.data.prefs.RankingPreferences

internal suspend fun SettingsViewModel.deleteLens(prefs: RankingPreferences, name: String) {
        prefs.removeLens(name)
        mutableRankingRules.value = prefs.load()
    }
