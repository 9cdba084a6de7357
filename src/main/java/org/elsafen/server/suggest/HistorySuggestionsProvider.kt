package org.elsafen.server.suggest

import org.elsafen.data.history.HistoryStore

/**
 * [SuggestionsProvider] backed by [HistoryStore]. Returns history suggestions
 * matching the query.
 *
 * Never throws: failures degrade to an empty list.
 */
class HistorySuggestionsProvider(
    private val historyStore: HistoryStore,
    private val nowMsProvider: () -> Long = { System.currentTimeMillis() },
) : SuggestionsProvider {

    override suspend fun suggest(query: String, limit: Int): List<String> {
        if (query.isBlank() || limit <= 0) return emptyList()
        // Any store failure, errors included, yields an empty list. The clock is read on each call
        // and passed to the store.
        return try {
            historyStore.suggest(query, limit, nowMsProvider())
        } catch (_: Throwable) {
            emptyList()
        }
    }
}
