package org.elsafen.server.suggest

/**
 * No-op provider that always returns an empty list.
 */
object NoSuggestionsProvider : SuggestionsProvider {
    /**
     * Ignores both arguments; fits wherever a provider is required but no suggestions are wanted.
     */
    override suspend fun suggest(query: String, limit: Int): List<String> = emptyList()
}
