package org.elsafen.ui.settings

import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.rank.Lens

/** Saves a lens into the ranking rules. */
suspend fun saveLens(prefs: RankingPreferences, lens: Lens, model: SettingsViewModel) {
    // Write first; the reload below must follow it to pick up this lens.
    prefs.upsertLens(lens)
    model.mutableRankingRules.value = prefs.load() // immediate refresh
}
