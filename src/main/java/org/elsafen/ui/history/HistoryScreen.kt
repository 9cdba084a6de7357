package org.elsafen.ui.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.elsafen.ElsaFenApp
import org.elsafen.R
import org.elsafen.data.history.HistoryEntry
import org.elsafen.data.history.HistoryStore
import org.elsafen.ui.history.ComposableSingletonsHistoryScreen as Slots

/** The JSON shape of one exported entry. */
@Serializable
private class ExportedEntry(val query: String, val timestampMs: Long)

/** The entries as a JSON array of {"query","timestampMs"} objects. */
internal fun historyToJson(entries: List<HistoryEntry>): String =
    Json.encodeToString(entries.map { ExportedEntry(it.query, it.timestampMs) })

/** Parses what [historyToJson] writes; null when the text is not such JSON. */
internal fun historyFromJson(text: String): List<HistoryEntry>? = runCatching {
    Json.decodeFromString<List<ExportedEntry>>(text).map { HistoryEntry(it.query, it.timestampMs) }
}.getOrNull()

/** Lists, deletes, clears, exports and imports the local search history. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(onBack: () -> Unit) {
    val store: HistoryStore = (LocalContext.current.applicationContext as ElsaFenApp).historyStore
    // The store is not observable, so this copy is refreshed after every action.
    fun read() = store.list(System.currentTimeMillis()).sortedByDescending { it.timestampMs }
    var entries by remember { mutableStateOf(read()) }
    var exported by remember { mutableStateOf<String?>(null) }
    var importing by remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val importedText = str(R.string.history_imported)
    val format = remember { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = Slots.titleText,
                navigationIcon = { IconButton(onClick = onBack, content = Slots.backIcon) }
            )
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            if (!store.enabled) {
                Text(str(R.string.history_disabled), Modifier.padding(16.dp))
                return@Column
            }
            FlowRow(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { exported = historyToJson(entries) }, content = Slots.exportButtonContent)
                OutlinedButton(onClick = { importing = true }, content = Slots.importButtonContent)
                OutlinedButton(
                    onClick = { store.clear(); entries = read() },
                    enabled = entries.isNotEmpty(),
                    content = Slots.clearAllButtonContent
                )
            }
            if (entries.isEmpty()) Text(str(R.string.history_empty), Modifier.padding(16.dp))
            LazyColumn {
                items(entries) { entry ->
                    ListItem(
                        headlineContent = { Text(entry.query) },
                        supportingContent = { Text(format.format(Date(entry.timestampMs))) },
                        trailingContent = {
                            IconButton(onClick = { store.delete(entry); entries = read() }, content = Slots.deleteIcon)
                        }
                    )
                }
            }
        }
    }

    exported?.let { json ->
        AlertDialog(
            onDismissRequest = { exported = null },
            title = { Text(str(R.string.history_export)) },
            text = { SelectionContainer { Text(json) } },
            confirmButton = { TextButton(onClick = { exported = null }) { Text(str(R.string.settings_close)) } }
        )
    }
    if (importing) {
        var text by remember { mutableStateOf("") }
        var invalid by remember { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = { importing = false },
            title = { Text(str(R.string.history_import)) },
            text = { OutlinedTextField(text, { text = it; invalid = false }, isError = invalid) },
            confirmButton = {
                TextButton(onClick = {
                    val parsed = historyFromJson(text)
                    if (parsed == null) {
                        invalid = true
                        return@TextButton
                    }
                    // Importing an export back must not duplicate what is still there.
                    val known = store.list(System.currentTimeMillis()).toSet()
                    parsed.filterNot { it in known }.distinct().forEach(store::add)
                    entries = read()
                    importing = false
                    scope.launch { snackbar.showSnackbar(importedText) }
                }, content = Slots.importButtonContent)
            },
            dismissButton = { TextButton(onClick = { importing = false }) { Text(str(R.string.cancel)) } }
        )
    }
}
