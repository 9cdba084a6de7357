/*
 * Defines a history entry, which serializes to the export's JSON. It also defines the contract a
 * history store keeps: add, delete, clear, and listing and prefix suggestions measured against a
 * supplied current time.
 */
package org.elsafen.data.history

import kotlinx.serialization.Serializable

/** One query the owner searched, and when; its JSON form is the history export's. */
@Serializable
data class HistoryEntry(val query: String, val timestampMs: Long)

/** Local search history; nothing is kept while [enabled] is false. */
interface HistoryStore {
    var enabled: Boolean
    fun add(entry: HistoryEntry)
    fun delete(entry: HistoryEntry)
    fun list(nowMs: Long): List<HistoryEntry>
    fun suggest(prefix: String, limit: Int, nowMs: Long): List<String>
    fun clear()
    fun disable()
}
