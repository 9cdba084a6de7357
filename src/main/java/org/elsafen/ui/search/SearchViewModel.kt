/*
 * Keeps the search screen's state in one StateFlow and runs searches with the stored sort mode,
 * the chosen vertical and the active lens. A startup coroutine loads the stored sort mode and
 * lenses once, and every search waits for it. A search records the query in history, marks
 * loading, asks the provider, then writes back the outcome or an error. Each setter applies its
 * change and then searches again, and a newer search cancels the one still running.
 */
package org.elsafen.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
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
    /**
     * The search whose result may still be written; search() cancels it before starting another,
     * so only the latest query sets outcome.
     */
    private var searchJob: Job? = null

    // The first search waits for the stored sort mode and lenses.
    private val ready = viewModelScope.launch {
        val sort = SortMode.fromValue(app.preferences.sortMode.first())
        val rules = app.rankingPreferences.load()
        // A null from fromValue, for an unknown stored value, keeps the default sort; with no
        // active lens, activeScope becomes an empty string.
        _state.update { s -> s.copy(sortMode = sort ?: s.sortMode, lenses = rules.lenses.map { it.name }, activeScope = rules.activeLens.orEmpty()) }
    }

    fun onQueryChange(query: String) = _state.update { it.copy(query = query) }

    fun search() {
        val raw = _state.value.query.trim()
        // A blank query does nothing: no history entry, no loading flag, and the last outcome
        // stays shown.
        if (raw.isEmpty()) return
        searchJob?.cancel()
        // The trimmed text is stored as typed, scope token included, before the search runs and
        // whether or not it succeeds.
        app.historyStore.add(HistoryEntry(raw, System.currentTimeMillis()))
        _state.update { it.copy(loading = true, error = false) }
        searchJob = viewModelScope.launch {
            ready.join()
            // Read after the join, so the first search already uses the stored sort mode rather
            // than the default.
            val s = _state.value
            val outcome = runCatching {
                // Rules are loaded for each search, so a lens saved or selected since the last
                // search is seen.
                val (q, scope) = ScopeToken.parse(raw, app.rankingPreferences.load())
                // When nothing is left of the query once the scope is taken out, the outcome is
                // empty and the provider is not called.
                if (q.isBlank()) SearchOutcome(emptyList())
                else app.searchProvider.searchWithCorrection(q, s.sortMode, s.vertical, true, scope)
            }.getOrNull()
            ensureActive() // runCatching also caught a cancellation: a newer search owns the state then.
            // Every engine failing is an error even when the provider does not throw.
            val failed = outcome == null || outcome.engines.isNotEmpty() && outcome.engines.all { it.failed }
            _state.update { it.copy(loading = false, error = failed, outcome = outcome) }
        }
    }

    fun retry() = search()

    fun searchCorrected(query: String) = searchAfter { onQueryChange(query) }

    /** An empty [scope] clears the active lens. */
    fun setActiveScope(scope: String) = searchAfter {
        app.rankingPreferences.setActiveLens(scope.ifEmpty { null })
        _state.update { it.copy(activeScope = scope) }
    }

    fun setDomainRule(domain: String, rule: RankRule) = searchAfter { app.rankingPreferences.setDomainRule(domain, rule) }

    fun setSortMode(mode: SortMode) = searchAfter { _state.update { it.copy(sortMode = mode) } }

    fun setVertical(vertical: Vertical) = searchAfter { _state.update { it.copy(vertical = vertical) } }

    /**
     * The change runs before search(), so search reads the state it just set; a second quick call
     * starts its own search, which cancels the first one's job.
     */
    private fun searchAfter(change: suspend () -> Unit) {
        viewModelScope.launch {
            change()
            search()
        }
    }
}
