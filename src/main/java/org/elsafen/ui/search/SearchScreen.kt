/*
 * Builds the native search screen around one SearchViewModel whose state drives all of it: the
 * query field, the chip rows for vertical, sort and scope, and a result area. User actions reach
 * the view model through small function objects, and the state it publishes decides what the area
 * shows. Results grow as the user scrolls: a reveal count starts at ten and is fed the list's
 * scroll position, and only that many result rows are composed.
 */
package org.elsafen.ui.search

import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.text.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.platform.*
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import org.elsafen.ElsaFenApp
import org.elsafen.R
import org.elsafen.engine.sort.SortMode
import org.elsafen.engine.vertical.Vertical
import org.elsafen.server.*

/** The native search screen: query, verticals, sort, scope, and the outcome of the last search. */
@Composable
fun SearchScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The factory runs only when no view model exists yet, so the state survives rotation; the
    // view model is given the application object.
    val vm: SearchViewModel = viewModel { SearchViewModel(context.applicationContext as ElsaFenApp) }
    val s by vm.state.collectAsState()
    val text = ServedText("", false, context.resources) // the web pages' labels
    val uriHandler = LocalUriHandler.current
    val open: (String) -> Unit = { runCatching { uriHandler.openUri(it) } } // no browser must not crash the screen
    Column(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back)) }
            OutlinedTextField(
                s.query, SearchQueryChangeFunction(vm), Modifier.weight(1f).testTag(SearchTestTags.QUERY_FIELD),
                placeholder = { Text(text.searchHint) }, keyboardActions = KeyboardActions { vm.search() }, singleLine = true,
            )
            TextButton(vm::search, Modifier.testTag(SearchTestTags.SUBMIT)) { Text(text.searchButton) }
        }
        Chips(SearchTestTags.VERTICAL, text.verticals, s.vertical.value) { Vertical.fromValue(it).let(SetVerticalFunction(vm)) }
        // A sort key that SortMode.fromValue does not recognise gives null, and the tap is
        // ignored.
        Chips(SearchTestTags.SORT, text.sortOptions, s.sortMode.value) { SortMode.fromValue(it)?.let(SetSortModeFunction(vm)) }
        // The scope row appears only when lenses exist. Its first chip has the empty key for all
        // scopes, and each lens uses its name as both key and label.
        if (s.lenses.isNotEmpty()) Chips(SearchTestTags.SCOPE, listOf("" to stringResource(R.string.scope_all)) + s.lenses.map { it to it }, s.activeScope, SetActiveScopeFunction(vm))
        val outcome = s.outcome
        // The branches are checked in order: loading hides any error or outcome, an error hides
        // the results, and with no outcome and neither flag nothing is shown below the chips.
        when {
            s.loading -> CircularProgressIndicator(Modifier.padding(16.dp).testTag(SearchTestTags.LOADING))
            s.error -> Column(Modifier.padding(16.dp).testTag(SearchTestTags.ERROR)) {
                Text(stringResource(R.string.search_error_title), style = MaterialTheme.typography.titleMedium)
                // An error may come with or without an outcome; with none, the status block gets
                // an empty list and draws nothing.
                EngineStatusBlock(text, outcome?.engines.orEmpty())
                Button(RetryFunction(vm), Modifier.testTag(SearchTestTags.RETRY)) { Text(stringResource(R.string.search_retry)) }
            }
            // == true lets a null outcome skip this branch instead of counting as empty.
            outcome?.results?.isEmpty() == true -> Column(Modifier.padding(16.dp).testTag(SearchTestTags.EMPTY)) {
                Text(text.noResults)
                EngineStatusBlock(text, outcome.engines)
            }
            outcome != null -> Results(text, outcome, vm, open)
        }
    }
}

/** A row of choices, each a key and its label; the selected key is highlighted. */
@Composable
private fun Chips(tag: String, options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()).testTag(tag), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Selection is by key equality, so a selected key that is not among the options highlights
        // nothing.
        options.forEach { (key, label) -> FilterChip(key == selected, { onSelect(key) }, { Text(label) }) }
    }
}

/** How many engines answered, and each one's count or failure. */
@Composable
private fun EngineStatusBlock(text: ServedText, engines: List<EngineStatus>) {
    if (engines.isEmpty()) return
    // Each engine adds a line break and then "name: status"; with A answering and B failing, the
    // header comes from enginesResponded(1, 2) and two lines follow it.
    val lines = engines.joinToString("") { "\n${it.displayName}: ${text.engineStatus(it)}" }
    val responded = text.enginesResponded(engines.count { !it.failed }, engines.size)
    Text(responded + lines, Modifier.padding(vertical = 4.dp).testTag(SearchTestTags.ENGINE_STATUS), style = MaterialTheme.typography.labelSmall)
}

/** The outcome's header items and its results, revealed ten at a time. */
@Composable
private fun Results(text: ServedText, outcome: SearchOutcome, vm: SearchViewModel, onOpen: (String) -> Unit) {
    val results = outcome.results
    val listState = rememberLazyListState()
    // Keyed on results, so a new search resets the count to ten.
    val revealed = remember(results) { mutableIntStateOf(10) }
    LaunchedEffect(results) {
        // Emits the last visible index and the total item count as the list scrolls or grows; both
        // include the header items above the results.
        snapshotFlow { (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) to listState.layoutInfo.totalItemsCount }
            .collect(ResultsRevealCollector(results, revealed))
    }
    // take caps at the list size, so 25 results with a count of 10 compose 10 rows, and a count
    // above 25 composes all 25.
    val shown = results.take(revealed.intValue)
    val content = ResultsListItemContent(shown, onOpen, SetDomainRuleFunction(vm))
    // URLs are unique keys: the provider merges results that share one.
    val key = ResultsListKeyFunction({ (it as SearchResult).url }, shown)
    LazyColumn(Modifier.testTag(SearchTestTags.RESULTS), listState) {
        outcome.didYouMean?.let { q ->
            val modifier = Modifier.clickable { SearchCorrectedFunction(vm)(q) }.padding(vertical = 4.dp).testTag(SearchTestTags.DID_YOU_MEAN)
            item { Text("${text.didYouMean} $q", modifier, MaterialTheme.colorScheme.primary) }
        }
        outcome.showingResultsFor?.let { item { Text(text.showingResultsFor(it)) } }
        // The status item is always added, though it draws nothing when there are no engine
        // entries.
        item { EngineStatusBlock(text, outcome.engines) }
        outcome.summary?.let { sum ->
            item {
                Column(Modifier.clickable { onOpen(sum.url) }.padding(vertical = 6.dp).testTag(SearchTestTags.SUMMARY)) {
                    Text(sum.title, style = MaterialTheme.typography.titleMedium)
                    Text(sum.extract)
                    Text(text.fromWikipedia, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        if (outcome.mediaActions.isNotEmpty()) item {
            Row(Modifier.horizontalScroll(rememberScrollState()).testTag(SearchTestTags.MEDIA_ACTIONS)) {
                outcome.mediaActions.forEach { a -> TextButton({ onOpen(a.url) }) { Text("${text.mediaLabel(a.category)} ${a.site}") } }
            }
        }
        // A null key falls back to the item index, so every row still gets a key.
        items(shown.size, { key(it) ?: it }, ResultsListContentTypeFunction(ResultsListDefaultContentType, shown)) { content(this, it) }
    }
}
