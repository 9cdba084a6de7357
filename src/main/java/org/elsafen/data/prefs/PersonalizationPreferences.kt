package org.elsafen.data.prefs

import kotlinx.coroutines.flow.first
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.elsafen.engine.rank.KeyStats
import org.elsafen.engine.rank.PersonalizationConfig
import org.elsafen.engine.rank.PersonalizationModel
import org.elsafen.ui.prefs.PreferencesStore

/** The learned [PersonalizationModel], kept as one JSON string in the preferences store. */
class PersonalizationPreferences(private val store: PreferencesStore) {
    @Serializable
    private data class Snapshot(
        val config: PersonalizationConfig = PersonalizationConfig(),
        val domains: Map<String, KeyStats> = emptyMap(),
        val qtPairs: Map<String, KeyStats> = emptyMap(),
        val totalClickedQueries: Int = 0,
    )

    // Defaults are written so that every export names its fields, which importJson looks for.
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    private fun decode(text: String): PersonalizationModel? = runCatching {
        // Any JSON object decodes with defaults, so one without a model field (e.g. a rules export) is refused.
        check(json.parseToJsonElement(text).jsonObject.keys.any { it in FIELDS })
        val s = json.decodeFromString<Snapshot>(text)
        PersonalizationModel(s.config, s.domains.toMutableMap(), s.qtPairs.toMutableMap(), s.totalClickedQueries)
    }.getOrNull()

    /** A missing or unreadable value gives an empty model. */
    suspend fun load(): PersonalizationModel = decode(store.getString(KEY, "").first()) ?: PersonalizationModel()

    suspend fun save(model: PersonalizationModel) = store.setString(KEY, exportOf(model))

    suspend fun reset() = store.setString(KEY, "")

    suspend fun exportJson(): String = exportOf(load())

    /** Returns false, storing nothing, when [text] is not a personalization export. */
    suspend fun importJson(text: String): Boolean {
        val model = decode(text) ?: return false
        save(model)
        return true
    }

    private fun exportOf(m: PersonalizationModel) =
        json.encodeToString(Snapshot(m.config, m.domains, m.qtPairs, m.totalClickedQueries))

    private companion object {
        const val KEY = "personalization_model"
        val FIELDS = setOf("config", "domains", "qtPairs", "totalClickedQueries")
    }
}
