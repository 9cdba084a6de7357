/*
 * Parses goggles text, stores the parsed result, then republishes the reloaded ranking rules.
 */
package org.elsafen.ui.settings

import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.rank.Goggles

internal suspend fun SettingsViewModel.importGoggles(prefs: RankingPreferences, text: String) {
        prefs.importGoggles(Goggles.parse(text))
        mutableRankingRules.value = prefs.load()
    }
