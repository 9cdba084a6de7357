/*
 * Holds the settings screen's state and turns each action into a write to the app's preference
 * stores. prefs and keysSet are started eagerly from the stored flows. Ranking rules are loaded
 * once into mutableRankingRules, which the screen's ranking edits refresh. Turning network access
 * on takes two steps: the toggle only raises networkWarning, and confirming writes an access
 * token, if none exists, before the flag.
 */
package org.elsafen.ui.settings

import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.security.SecureRandom
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import org.elsafen.ElsaFenApp
import org.elsafen.data.history.HistoryStore
import org.elsafen.engine.rank.RankingRules
import org.elsafen.ui.prefs.UserPreferences

/** State and actions of the Settings screen; every change is written through the app's preference stores. */
class SettingsViewModel(val historyStore: HistoryStore, val app: ElsaFenApp) : ViewModel() {
    /**
     * Holds RankingRules.EMPTY until the load started in init finishes, so the screen first shows
     * no lenses or domain rules.
     */
    val mutableRankingRules = MutableStateFlow(RankingRules.EMPTY)
    private val repo = app.preferences
    /**
     * Started eagerly so values arrive before the screen collects; null means nothing has been
     * read yet.
     */
    val prefs = repo.preferences.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * The screen checks engine ids against this set to show key set and needs key lines.
     */
    val keysSet = keyNames(repo.apiKeys).stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    val networkWarning = MutableStateFlow(false)

    init {
        write { mutableRankingRules.value = app.rankingPreferences.load() }
    }

    /** Writes run in the app's scope, so leaving the screen mid-write does not drop them. */
    fun write(block: suspend SettingsViewModel.() -> Unit) {
        app.scope.launch { block() }
    }

    /**
     * Reads the current stored preferences once, for writes that depend on other stored values.
     */
    private suspend fun now(): UserPreferences = repo.preferences.first()

    /**
     * Turning off is written at once; turning on stores nothing until confirmNetworkAccess.
     */
    fun onNetworkAccessToggle(on: Boolean) { if (on) networkWarning.value = true else write { repo.setNetworkAccessEnabled(false) } }

    fun confirmNetworkAccess() {
        networkWarning.value = false
        // An existing token is kept, so a header copied earlier still matches.
        write {
            // Token first: the service restarts on the flag and reads the token then.
            if (now().accessToken.isBlank()) repo.setAccessToken(newToken())
            repo.setNetworkAccessEnabled(true)
        }
    }

    fun cancelNetworkAccess() { networkWarning.value = false }
    fun clearHistory() = historyStore.clear()
    fun setDarkTheme(id: String) = write { repo.setDarkTheme(id) }
    fun setLightTheme(id: String) = write { repo.setLightTheme(id) }
    fun setDynamicColor(on: Boolean) = write { repo.setDynamicColor(on) }
    /**
     * Example: 30 is stored as 24 and 5 as 12.
     */
    fun setFontPointSize(size: Int) = write { repo.setFontPointSize(size.coerceIn(FONT_MIN, FONT_MAX)) }
    /**
     * applyHistoryEnabled receives the preferences read after the write, so it sees the new flag.
     */
    fun setHistoryEnabled(on: Boolean) = write { repo.setHistoryEnabled(on); applyHistoryEnabled(now()) }
    fun setLanguage(tag: String) = write { repo.setLanguage(tag) }
    fun setMediaActionsEnabled(on: Boolean) = write { repo.setMediaActionsEnabled(on) }
    fun setSummaryEnabled(on: Boolean) = write { repo.setSummaryEnabled(on) }
    fun setUpdateCheckEnabled(on: Boolean) = write { repo.setUpdateCheckEnabled(on) }
    fun setUpstreamSuggestionsEnabled(on: Boolean) = write { repo.setUpstreamSuggestionsEnabled(on) }
    fun setThemeMode(mode: String) = write { repo.setThemeMode(mode) }
    fun setAiSlopMode(mode: String) = write { repo.setAiSlopMode(mode) }
    fun setPersonalizationEnabled(on: Boolean) = write { repo.setPersonalizationEnabled(on) }
    /**
     * The current map of engine flags is passed along with the one change.
     */
    fun setEngineEnabled(id: String, on: Boolean) = write { repo.setEngineEnabled(id, on, now().engineEnabled) }
    fun setApiKey(id: String, key: String) = write { repo.setApiKey(id, key) }

    /**
     * FONT_MIN and FONT_MAX bound the stored font size; newToken's 32 bytes encode to 43
     * characters with no padding or line breaks.
     */
    companion object {
        const val FONT_MIN = 12
        const val FONT_MAX = 24

        /** 32 random bytes, URL-safe, for the remote client's Authorization header. */
        fun newToken(): String = ByteArray(32).also { SecureRandom().nextBytes(it) }
            .let { Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) }
    }
}
