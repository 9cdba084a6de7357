package org.elsafen.ui.settings

import org.elsafen.data.prefs.PersonalizationPreferences

/** Resets the personalization preferences, then reports completion. */
suspend fun resetPersonalization(prefs: PersonalizationPreferences, onDone: () -> Unit) {
    prefs.reset()
    // onDone runs only after reset returns; if reset throws, it is skipped.
    onDone()
}
