package org.elsafen.server.suggest

/**
 * Source of suggestions for a query.
 */
interface SuggestionsProvider {
    /**
     * Returns ordered suggestions for [query]. [limit] caps the result size.
     */
    suspend fun suggest(query: String, limit: Int): List<String>
}
