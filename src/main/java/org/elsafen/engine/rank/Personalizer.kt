package org.elsafen.engine.rank

import org.elsafen.server.SearchResult

/** Learns from clicks which domains the owner prefers and re-ranks results by it. */
object Personalizer {
    fun queryTerms(query: String): List<String> = TODO()

    fun updateFromClick(model: PersonalizationModel, displayed: List<SearchResult>, position: Int, terms: List<String>, nowMs: Long): Unit = TODO()

    fun rerank(model: PersonalizationModel, terms: List<String>, results: List<SearchResult>, nowMs: Long): List<SearchResult> = TODO()
}
