/*
 * Holds history entries in memory under the object's lock, recording only while enabled and
 * clearing them when disabled. Reads go through list, which first prunes expired entries; suggest
 * works on that pruned copy.
 */
package org.elsafen.data.history

class InMemoryHistoryStore(
    private val ttlMs: Long = 7 * 24 * 60 * 60 * 1000L, // 1 week
) : HistoryStore {

    private val entries = mutableListOf<HistoryEntry>()

    override var enabled: Boolean = false
        @Synchronized set(value) {
            field = value
            if (!value) {
                entries.clear() // burn on disable
            }
        }

    @Synchronized override fun add(entry: HistoryEntry) {
        if (!enabled) return
        entries.add(entry)
    }

    @Synchronized override fun delete(entry: HistoryEntry) {
        // Removes every equal entry, not just the first.
        entries.removeAll { it == entry }
    }

    @Synchronized override fun list(nowMs: Long): List<HistoryEntry> {
        if (!enabled) return emptyList()
        // An entry exactly ttlMs old is kept; one a millisecond older is dropped.
        entries.removeAll { nowMs - it.timestampMs > ttlMs }
        return entries.toList()
    }

    override fun suggest(prefix: String, limit: Int, nowMs: Long): List<String> {
        if (!enabled || prefix.isBlank() || limit <= 0) return emptyList()
        val p = prefix.lowercase()
        // The insertion-ordered set keeps the newest spelling: older "Cat", newer "cat", prefix
        // "c" yields only "cat".
        return list(nowMs)
            .asReversed() // newest first
            .asSequence()
            .filter { it.query.lowercase().startsWith(p) }
            .fold(mutableSetOf<String>()) { acc, e ->
                if (acc.none { it.equals(e.query, ignoreCase = true) }) acc.add(e.query)
                acc
            }
            .take(limit)
    }

    @Synchronized override fun clear() {
        entries.clear()
    }

    @Synchronized override fun disable() {
        enabled = false
        entries.clear()
    }
}
