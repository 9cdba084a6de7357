/*
 * Imports JSON ranking rules and reports whether the import succeeded.
 */
package org.elsafen.ui.settings

import org.elsafen.data.prefs.RankingPreferences

suspend fun importRulesJson(
    prefs: RankingPreferences,
    text: String,
    model: SettingsViewModel,
    onResult: (Boolean) -> Unit,
) {
    val ok = prefs.importJson(text)
    // Failure leaves the view model's rules unchanged.
    if (ok) model.mutableRankingRules.value = prefs.load()
    onResult(ok)
}
