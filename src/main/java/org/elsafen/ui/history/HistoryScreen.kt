/*
 * Shows the locally stored search history and lets the user delete one entry, clear all entries,
 * export them as JSON text and import such text back. The store is read into the entries state,
 * newest first, and every action writes to the store and then reads it again. An export is shown
 * as a selectable block at the top of the list.
 */
package org.elsafen.ui.history

import android.widget.Toast
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date
import kotlinx.serialization.json.Json
import org.elsafen.ElsaFenApp
import org.elsafen.R
import org.elsafen.data.history.HistoryEntry
import org.elsafen.ui.history.ComposableSingletonsHistoryScreen as Slots

/** The entries as a JSON array of {"query","timestampMs"} objects. */
internal fun historyToJson(entries: List<HistoryEntry>): String = Json.encodeToString(entries)

/** Parses what [historyToJson] writes; null when the text is not such JSON. */
internal fun historyFromJson(text: String): List<HistoryEntry>? = runCatching { Json.decodeFromString<List<HistoryEntry>>(text) }.getOrNull()

/** Lists, deletes, clears, exports and imports the local search history. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The store belongs to the application object, so every screen works on the same history.
    val store = (context.applicationContext as ElsaFenApp).historyStore
    // The store is not observable, so this copy is refreshed after every action.
    fun read() = store.list(System.currentTimeMillis()).sortedByDescending { it.timestampMs }
    var entries by remember { mutableStateOf(read()) }
    // Null until Export is pressed; after that the JSON stays on screen until the screen leaves
    // composition.
    var exported by remember { mutableStateOf<String?>(null) }
    var importing by remember { mutableStateOf(false) }
    val format = remember { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT) }

    Scaffold(topBar = { TopAppBar(Slots.titleText, navigationIcon = { IconButton(onBack, content = Slots.backIcon) }) }) { padding ->
        Column(Modifier.padding(padding)) {
            // With history turned off only the notice is shown, and return@Column skips the
            // buttons and the list.
            if (!store.enabled) {
                Text(str(R.string.history_disabled), Modifier.padding(16.dp))
                return@Column
            }
            FlowRow(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Export serialises the screen's current copy, so it matches what is listed,
                // newest first.
                OutlinedButton({ exported = historyToJson(entries) }, content = Slots.exportButtonContent)
                OutlinedButton({ importing = true }, content = Slots.importButtonContent)
                OutlinedButton({ store.clear(); entries = read() }, content = Slots.clearAllButtonContent)
            }
            LazyColumn {
                exported?.let { item { SelectionContainer { Text(it, Modifier.padding(16.dp)) } } }
                // An exported block stays above this notice, so exporting an empty history shows
                // the JSON "[]" and then the notice.
                if (entries.isEmpty()) item { Text(str(R.string.history_empty), Modifier.padding(16.dp)) }
                items(entries) { entry ->
                    ListItem(
                        headlineContent = { Text(entry.query) },
                        supportingContent = { Text(format.format(Date(entry.timestampMs))) },
                        trailingContent = { IconButton({ store.delete(entry); entries = read() }, content = Slots.deleteIcon) }
                    )
                }
            }
        }
    }

    // The text state is remembered inside this branch, so it is dropped when the dialog closes and
    // each import starts with an empty field.
    if (importing) {
        var text by remember { mutableStateOf("") }
        // Parsed again on every edit: "[]" parses to an empty list, which enables Import and adds
        // nothing, while text that is not such an array gives null and keeps the button disabled.
        val parsed = historyFromJson(text)
        AlertDialog(
            onDismissRequest = { importing = false },
            title = { Text(str(R.string.history_import)) },
            text = { OutlinedTextField(text, { text = it }) },
            confirmButton = {
                TextButton({
                    // Importing an export back must not duplicate what is still there.
                    (parsed.orEmpty().toSet() - read().toSet()).forEach(store::add)
                    // Set difference works by equality, so duplicates within the pasted text are
                    // also added only once.
                    entries = read()
                    importing = false
                    Toast.makeText(context, R.string.history_imported, Toast.LENGTH_SHORT).show()
                }, enabled = parsed != null, content = Slots.importButtonContent)
            },
            dismissButton = { TextButton({ importing = false }) { Text(str(R.string.cancel)) } }
        )
    }
}
