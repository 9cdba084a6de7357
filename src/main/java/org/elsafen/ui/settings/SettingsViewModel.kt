package org.elsafen.ui.settings

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import org.elsafen.data.history.HistoryStore
import org.elsafen.engine.rank.RankingRules

class SettingsViewModel(val historyStore: HistoryStore) : ViewModel() {
    val mutableRankingRules = MutableStateFlow(RankingRules.EMPTY)
    fun cancelNetworkAccess(): Unit = TODO()
    fun confirmNetworkAccess(): Unit = TODO()
    fun onNetworkAccessToggle(on: Boolean): Unit = TODO()
    fun clearHistory(): Unit = TODO()
    fun setDarkTheme(id: String): Unit = TODO()
    fun setLightTheme(id: String): Unit = TODO()
    fun setDynamicColor(on: Boolean): Unit = TODO()
    fun setFontPointSize(size: Int): Unit = TODO()
    fun setHistoryEnabled(on: Boolean): Unit = TODO()
    fun setLanguage(tag: String): Unit = TODO()
    fun setMediaActionsEnabled(on: Boolean): Unit = TODO()
    fun setSummaryEnabled(on: Boolean): Unit = TODO()
    fun setUpdateCheckEnabled(on: Boolean): Unit = TODO()
    fun setUpstreamSuggestionsEnabled(on: Boolean): Unit = TODO()
}
