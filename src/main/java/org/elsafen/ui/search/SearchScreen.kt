package org.elsafen.ui.search

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import org.elsafen.ElsaFenApp
import org.elsafen.R
import org.elsafen.engine.MediaCategory
import org.elsafen.engine.rank.RankRule
import org.elsafen.engine.sort.SortMode
import org.elsafen.engine.vertical.Vertical
import org.elsafen.server.EngineStatus
import org.elsafen.server.SearchOutcome
import org.elsafen.server.SearchResult

private val VERTICAL_LABELS = mapOf(
    Vertical.WEB to R.string.vertical_web, Vertical.NEWS to R.string.vertical_news,
    Vertical.FORUMS to R.string.vertical_forums, Vertical.ACADEMIC to R.string.vertical_academic,
)
private val SORT_LABELS = mapOf(
    SortMode.FRESH_RELEVANT to R.string.sort_fresh, SortMode.DATE to R.string.sort_date,
    SortMode.RELEVANCE to R.string.sort_relevance,
)
private val MEDIA_LABELS = mapOf(
    MediaCategory.MUSIC to R.string.media_listen_on, MediaCategory.FILM_TV to R.string.media_watch_on,
    MediaCategory.BOOKS to R.string.media_read_on, MediaCategory.GAMES to R.string.media_play_on,
)

/** The native search screen: query, verticals, sort, scope, and the outcome of the last search. */
@Composable
fun SearchScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val vm: SearchViewModel = viewModel { SearchViewModel(context.applicationContext as ElsaFenApp) }
    val s by vm.state.collectAsState()
    // No browser installed must not crash the screen.
    val open: (String) -> Unit = { url -> runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } }
    BackHandler(onBack = onBack)
    Column(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back)) }
            OutlinedTextField(
                s.query, SearchQueryChangeFunction(vm), Modifier.weight(1f).testTag(SearchTestTags.QUERY_FIELD),
                placeholder = { Text(stringResource(R.string.search_hint)) }, singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { vm.search() }),
            )
            TextButton(vm::search, Modifier.testTag(SearchTestTags.SUBMIT)) { Text(stringResource(R.string.search_submit)) }
        }
        Chips(SearchTestTags.VERTICAL, Vertical.entries.map { it to stringResource(VERTICAL_LABELS.getValue(it)) }, s.vertical, SetVerticalFunction(vm))
        Chips(SearchTestTags.SORT, SortMode.entries.map { it to stringResource(SORT_LABELS.getValue(it)) }, s.sortMode, SetSortModeFunction(vm))
        if (s.lenses.isNotEmpty()) {
            Chips(SearchTestTags.SCOPE, listOf("" to stringResource(R.string.scope_all)) + s.lenses.map { it to it }, s.activeScope, SetActiveScopeFunction(vm))
        }
        val outcome = s.outcome
        when {
            s.loading -> Row(Modifier.padding(16.dp).testTag(SearchTestTags.LOADING), verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator()
                Text(stringResource(R.string.search_loading), Modifier.padding(start = 12.dp))
            }
            s.error -> Column(Modifier.padding(16.dp).testTag(SearchTestTags.ERROR)) {
                Text(stringResource(R.string.search_error_title), style = MaterialTheme.typography.titleMedium)
                outcome?.let { EngineStatusBlock(it.engines) }
                Button(RetryFunction(vm), Modifier.testTag(SearchTestTags.RETRY)) { Text(stringResource(R.string.search_retry)) }
            }
            outcome == null -> Text(stringResource(R.string.search_idle), Modifier.padding(16.dp))
            outcome.results.isEmpty() -> Column(Modifier.padding(16.dp).testTag(SearchTestTags.EMPTY)) {
                Text(
                    if (s.activeScope.isEmpty()) stringResource(R.string.search_empty)
                    else stringResource(R.string.search_no_results_scope, s.activeScope, s.query.trim()),
                )
                EngineStatusBlock(outcome.engines)
            }
            else -> Results(outcome, SearchCorrectedFunction(vm), open, SetDomainRuleFunction(vm))
        }
    }
}

/** A row of choices; the selected one is highlighted. */
@Composable
private fun <T> Chips(tag: String, options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()).testTag(tag), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { (value, label) -> FilterChip(value == selected, { onSelect(value) }, { Text(label) }) }
    }
}

/** How many engines answered, and each one's count or failure. */
@Composable
private fun EngineStatusBlock(engines: List<EngineStatus>) {
    if (engines.isEmpty()) return
    Column(Modifier.padding(vertical = 4.dp).testTag(SearchTestTags.ENGINE_STATUS)) {
        Text(stringResource(R.string.search_engines_responded, engines.count { !it.failed }, engines.size), style = MaterialTheme.typography.labelMedium)
        engines.forEach { e ->
            val status = when {
                e.failed -> stringResource(R.string.engine_status_failed)
                e.resultCount == 0 -> stringResource(R.string.engine_status_no_results)
                else -> stringResource(R.string.search_engine_result_count, e.resultCount)
            }
            Text("${e.displayName}: $status", style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** The outcome's header (did-you-mean, status, summary, media) and the results, revealed ten at a time. */
@Composable
private fun Results(outcome: SearchOutcome, onCorrect: (String) -> Unit, onOpen: (String) -> Unit, onRule: (String, RankRule) -> Unit) {
    val results = outcome.results
    val listState = rememberLazyListState()
    val revealed = remember(results) { mutableIntStateOf(10) }
    LaunchedEffect(listState, results) {
        snapshotFlow { (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) to listState.layoutInfo.totalItemsCount }
            .collect(ResultsRevealCollector(results, revealed))
    }
    val shown = results.take(revealed.intValue)
    val content = remember(shown) { ResultsListItemContent(shown, onOpen, onRule) }
    // The provider merges results that share a URL, so the URL is a unique key.
    val key = remember(shown) { ResultsListKeyFunction({ (it as SearchResult).url }, shown) }
    LazyColumn(Modifier.fillMaxWidth().testTag(SearchTestTags.RESULTS), listState) {
        outcome.didYouMean?.let { q ->
            item {
                Text(
                    "${stringResource(R.string.search_did_you_mean)} $q",
                    Modifier.clickable { onCorrect(q) }.padding(vertical = 4.dp).testTag(SearchTestTags.DID_YOU_MEAN),
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
        outcome.showingResultsFor?.let { item { Text("${stringResource(R.string.search_showing_results_for)} “$it”") } }
        item { EngineStatusBlock(outcome.engines) }
        outcome.summary?.let { sum ->
            item {
                Column(Modifier.clickable { onOpen(sum.url) }.padding(vertical = 6.dp).testTag(SearchTestTags.SUMMARY)) {
                    Text(sum.title, style = MaterialTheme.typography.titleMedium)
                    Text(sum.extract, style = MaterialTheme.typography.bodyMedium)
                    Text(stringResource(R.string.search_summary_source), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        if (outcome.mediaActions.isNotEmpty()) item {
            Row(Modifier.horizontalScroll(rememberScrollState()).testTag(SearchTestTags.MEDIA_ACTIONS)) {
                outcome.mediaActions.forEach { a ->
                    TextButton({ onOpen(a.url) }) { Text("${stringResource(MEDIA_LABELS.getValue(a.category))} ${a.site}") }
                }
            }
        }
        items(shown.size, { key(it) ?: it }, ResultsListContentTypeFunction(ResultsListDefaultKey, shown)) { content(this, it) }
    }
}
