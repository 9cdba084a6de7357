/*
 * Hands the ranking preferences' JSON export to the onReady callback.
 */
package org.elsafen.ui.settings

import org.elsafen.data.prefs.RankingPreferences

internal suspend fun exportRulesJson(
        prefs: RankingPreferences,
        onReady: (String) -> Unit,
    ) = onReady(prefs.exportJson())
