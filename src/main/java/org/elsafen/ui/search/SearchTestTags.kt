/*
 * Holds the tag strings that UI tests use to find the search screen's query field, filters, result
 * states, banners and menus.
 */
package org.elsafen.ui.search

/**
 * Stable test tag values for the search screen's composables.
 */
object SearchTestTags {
    /**
     * Each value must stay unique and unchanged, or tests that look a node up by its tag stop
     * finding it.
     */
    const val QUERY_FIELD = "search_query_field"
    const val SUBMIT = "search_submit"

    const val VERTICAL = "search_vertical"
    const val SORT = "search_sort"
    const val SCOPE = "search_scope"
    const val SUMMARY = "search_summary"

    const val EMPTY = "search_empty"
    const val ERROR = "search_error"
    const val RETRY = "search_retry"
    const val RESULTS = "search_results"

    /** Engine status banner. */
    const val ENGINE_STATUS = "search_engine_status"

    const val LOADING = "search_loading"
    const val DID_YOU_MEAN = "search_did_you_mean"
    const val RANK_MENU = "search_rank_menu"
    const val MEDIA_ACTIONS = "search_media_actions"
}
