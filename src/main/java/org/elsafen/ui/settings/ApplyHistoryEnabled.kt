/*
 * Copies the history-enabled preference onto the view model's history store.
 */
package org.elsafen.ui.settings

import org.elsafen.ui.prefs.UserPreferences

internal fun SettingsViewModel.applyHistoryEnabled(prefs: UserPreferences) {
    historyStore.enabled = prefs.historyEnabled
}
