package org.elsafen.ui.settings

import org.elsafen.data.prefs.PersonalizationPreferences

/** Passes the result of the import to [onResult]. */
internal suspend fun importPersonalizationJson(onResult: (Boolean) -> Unit, prefs: PersonalizationPreferences, text: String) = onResult(prefs.importJson(text))
