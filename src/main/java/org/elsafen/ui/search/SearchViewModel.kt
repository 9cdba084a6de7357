package org.elsafen.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.elsafen.ElsaFenApp
import org.elsafen.data.history.HistoryEntry
import org.elsafen.engine.rank.RankRule
import org.elsafen.engine.rank.ScopeToken
import org.elsafen.engine.sort.SortMode
import org.elsafen.engine.vertical.Vertical
import org.elsafen.server.SearchOutcome

/** What the search screen shows; [outcome] is null until the first search ends. */
data class SearchUiState(
    val query: String = "",
    val loading: Boolean = false,
    val error: Boolean = false,
    val outcome: SearchOutcome? = null,
    val vertical: Vertical = Vertical.WEB,
    val sortMode: SortMode = SortMode.FRESH_RELEVANT,
    val activeScope: String = "",
    val lenses: List<String> = emptyList(),
)

/** Runs the native screen's searches through the app's provider and ranking rules, as the server does. */
class SearchViewModel(private val app: ElsaFenApp) : ViewModel() {
    private val _state = MutableStateFlow(SearchUiState())
    val state: StateFlow<SearchUiState> = _state
    private var searchJob: Job? = null

    // Searches wait for the stored sort mode and lenses, so the first one uses them.
    private val ready = viewModelScope.launch {
        val sort = SortMode.fromValue(app.preferences.sortMode.first()) ?: SortMode.FRESH_RELEVANT
        _state.update { it.copy(sortMode = sort) }
        loadScopes()
    }

    private suspend fun loadScopes() {
        val rules = app.rankingPreferences.load()
        _state.update { s -> s.copy(lenses = rules.lenses.map { it.name }, activeScope = rules.activeLens.orEmpty()) }
    }

    fun onQueryChange(query: String) = _state.update { it.copy(query = query) }

    /** Searches the current query; a blank query does nothing. */
    fun search() {
        val raw = _state.value.query.trim()
        if (raw.isEmpty()) return
        searchJob?.cancel()
        app.historyStore.add(HistoryEntry(raw, System.currentTimeMillis()))
        _state.update { it.copy(loading = true, error = false) }
        searchJob = viewModelScope.launch {
            ready.join()
            val s = _state.value
            val outcome = runCatching {
                withContext(Dispatchers.IO) {
                    val (q, scope) = ScopeToken.parse(raw, app.rankingPreferences.load())
                    if (q.isBlank()) SearchOutcome(emptyList())
                    else app.searchProvider.searchWithCorrection(q, s.sortMode, s.vertical, true, scope)
                }
            }.getOrNull()
            // runCatching also caught a cancellation: a newer search owns the state then.
            ensureActive()
            // Every engine failing is an error even when the provider does not throw.
            val failed = outcome == null || outcome.engines.isNotEmpty() && outcome.engines.all { it.failed }
            _state.update { it.copy(loading = false, error = failed, outcome = outcome) }
        }
    }

    fun retry() = search()

    fun searchCorrected(query: String) {
        onQueryChange(query)
        search()
    }

    /** An empty [scope] clears the active lens. */
    fun setActiveScope(scope: String) {
        viewModelScope.launch {
            app.rankingPreferences.setActiveLens(scope.ifEmpty { null })
            loadScopes()
            search()
        }
    }

    fun setDomainRule(domain: String, rule: RankRule) {
        viewModelScope.launch {
            app.rankingPreferences.setDomainRule(domain, rule)
            search()
        }
    }

    fun setSortMode(mode: SortMode) {
        _state.update { it.copy(sortMode = mode) }
        search()
    }

    fun setVertical(vertical: Vertical) {
        _state.update { it.copy(vertical = vertical) }
        search()
    }
}
