/*
 * Imports an empty goggles list, then republishes the reloaded ranking rules.
 */
package org.elsafen.ui.settings

import org.elsafen.data.prefs.RankingPreferences

internal suspend fun SettingsViewModel.clearGoggles(prefs: RankingPreferences) {
        prefs.importGoggles(emptyList())
        mutableRankingRules.value = prefs.load()
    }
