/*
 * Keeps the personalization model as one JSON string under a single key. save copies the model's
 * config, stats maps and click count into a snapshot and encodes it. load decodes the snapshot
 * back and gives the model mutable copies of the maps. Import accepts text only when it is a JSON
 * object naming at least one snapshot field. reset stores an empty string, which fails to decode,
 * so the next load gives an empty model.
 */
package org.elsafen.data.prefs

import kotlinx.coroutines.flow.first
import kotlinx.serialization.Serializable
import org.elsafen.engine.rank.KeyStats
import org.elsafen.engine.rank.PersonalizationConfig
import org.elsafen.engine.rank.PersonalizationModel
import org.elsafen.ui.prefs.PreferencesStore

/** The learned [PersonalizationModel], kept as one JSON string in the preferences store. */
class PersonalizationPreferences(private val store: PreferencesStore) {
    /**
     * Every field has a default, so an export that names only some fields still decodes, with the
     * rest empty.
     */
    @Serializable
    private data class Snapshot(
        val config: PersonalizationConfig = PersonalizationConfig(),
        val domains: Map<String, KeyStats> = emptyMap(),
        val qtPairs: Map<String, KeyStats> = emptyMap(),
        val totalClickedQueries: Int = 0,
    )

    private fun decode(text: String): PersonalizationModel? =
        decodeExport<Snapshot>(text, setOf("config", "domains", "qtPairs", "totalClickedQueries"))
            ?.let { PersonalizationModel(it.config, it.domains.toMutableMap(), it.qtPairs.toMutableMap(), it.totalClickedQueries) }

    /** A missing or unreadable value gives an empty model. */
    suspend fun load(): PersonalizationModel = decode(store.getString(KEY, "").first()) ?: PersonalizationModel()

    suspend fun save(model: PersonalizationModel) = store.setString(KEY, exportOf(model))

    suspend fun reset() = store.setString(KEY, "")

    suspend fun exportJson(): String = exportOf(load())

    /** Returns false, storing nothing, when [text] is not a personalization export. */
    suspend fun importJson(text: String): Boolean {
        save(decode(text) ?: return false)
        return true
    }

    private fun exportOf(m: PersonalizationModel) =
        PREFS_JSON.encodeToString(Snapshot(m.config, m.domains, m.qtPairs, m.totalClickedQueries))

    private companion object {
        const val KEY = "personalization_model"
    }
}
