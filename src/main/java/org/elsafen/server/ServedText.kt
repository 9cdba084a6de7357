/*
 * Supplies UI labels for one locale, each read from Android resources when they are present and
 * otherwise taken from the English literal beside it. Every label is a getter or function, so each
 * access repeats the lookup instead of caching it. Plain labels go through localize and templated
 * ones through localizeFormat. The verticals and sortOptions lists pair a fixed key with its
 * label.
 */
package org.elsafen.server

import android.content.res.Resources
import org.elsafen.R
import org.elsafen.engine.MediaCategory

/**
 * Locale bundle of UI labels. Uses the given resources when available and falls back to the
 * built-in English text when they are missing or the lookup fails.
 */
internal class ServedText(
    val tag: String,
    val rtl: Boolean,
    private val res: Resources?,
) {
    /**
     * A null res, or any exception thrown by getString such as for a missing id, yields the
     * English text.
     */
    private fun localize(id: Int, en: String): String = res?.let { runCatching { it.getString(id) }.getOrNull() } ?: en

    /**
     * The fallback formats the English template with the same args, so both paths must use the
     * same positional placeholders.
     */
    private fun localizeFormat(id: Int, en: String, vararg args: Any): String =
        res?.let { runCatching { it.getString(id, *args) }.getOrNull() } ?: String.format(en, *args)

    val searchHint: String get() = localize(R.string.search_hint, "Search the web")
    val searchButton: String get() = localize(R.string.search_submit, "Search")
    val settings: String get() = localize(R.string.settings_title, "Settings")
    val sortLabel: String get() = localize(R.string.search_sort_label, "Sort:")
    val apply: String get() = localize(R.string.search_apply, "Apply")
    val didYouMean: String get() = localize(R.string.search_did_you_mean, "Did you mean:")
    val fromWikipedia: String get() = localize(R.string.search_summary_source, "From Wikipedia")
    val enterQuery: String get() = localize(R.string.search_idle, "Enter a query to search.")
    val noResults: String get() = localize(R.string.search_empty, "No results found.")
    val clearScope: String get() = localize(R.string.search_clear_scope, "Clear scope")
    /**
     * Scope and query are wrapped in curly quotes before formatting, so scope news and query cats
     * give No results match the “news” scope for “cats”.
     */
    fun noResultsForScope(scope: String, query: String): String =
        localizeFormat(R.string.search_no_results_scope, "No results match the %1\$s scope for %2\$s.", "“$scope”", "“$query”")
    val tagline: String get() = localize(R.string.home_tagline, "Private, battery-friendly, on-device search.")
    val updateAction: String get() = localize(R.string.update_banner_action, "Update")
    fun resultsFor(query: String): String = localizeFormat(R.string.search_results_for, "Results for %1\$s", "“$query”")
    /**
     * Unlike resultsFor, only the prefix is localized and the quoted query is always appended
     * after a space, so its position cannot change by locale.
     */
    fun showingResultsFor(query: String): String = localize(R.string.search_showing_results_for, "Showing results for") + " “$query”"
    fun updateAvailable(version: String): String =
        localizeFormat(R.string.update_banner_available, "ElsaFen %1\$s is available.", version)

    /**
     * The first element of each pair is a locale-independent key and the second is the display
     * label.
     */
    val verticals: List<Pair<String, String>>
        get() = listOf(
            "web" to localize(R.string.vertical_web, "Web"),
            "news" to localize(R.string.vertical_news, "News"),
            "forums" to localize(R.string.vertical_forums, "Forums"),
            "academic" to localize(R.string.vertical_academic, "Academic"),
        )

    val sortOptions: List<Pair<String, String>>
        get() = listOf(
            "fresh" to localize(R.string.sort_fresh, "Freshest + Relevant"),
            "date" to localize(R.string.sort_date, "Date"),
            "relevance" to localize(R.string.sort_relevance, "Relevance"),
        )

    val engineNoResults: String get() = localize(R.string.engine_status_no_results, "no results")
    val engineFailed: String get() = localize(R.string.engine_status_failed, "failed")
    /**
     * In the English fallback, 3 and 5 give 3 of 5 engines responded.
     */
    fun enginesResponded(responded: Int, total: Int): String =
        localizeFormat(R.string.search_engines_responded, "%1\$d of %2\$d engines responded", responded, total)

    fun engineResultCount(count: Int): String =
        localizeFormat(R.string.search_engine_result_count, "%1\$d results", count)

    /**
     * The when is used as an expression with no else branch, so adding a MediaCategory value
     * requires a new branch here.
     */
    fun mediaLabel(category: MediaCategory): String = when (category) {
        MediaCategory.MUSIC -> localize(R.string.media_listen_on, "Listen on")
        MediaCategory.FILM_TV -> localize(R.string.media_watch_on, "Watch on")
        MediaCategory.BOOKS -> localize(R.string.media_read_on, "Read on")
        MediaCategory.GAMES -> localize(R.string.media_play_on, "Play on")
    }
}
