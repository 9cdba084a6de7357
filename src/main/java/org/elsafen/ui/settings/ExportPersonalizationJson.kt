/*
 * Hands the personalization preferences' JSON export to the onReady callback.
 */
package org.elsafen.ui.settings

import org.elsafen.data.prefs.PersonalizationPreferences

internal suspend fun exportPersonalizationJson(
        prefs: PersonalizationPreferences,
        onReady: (String) -> Unit,
    ) = onReady(prefs.exportJson())
