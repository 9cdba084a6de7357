/*
 * Holds the JSON settings and export check shared by both preference stores, and the ranking rules
 * store itself. Rules live as one JSON string. Each mutator loads the current rules, changes a
 * copy and saves the whole object back. Imports must name a known field, so unrelated JSON never
 * replaces stored rules.
 */
package org.elsafen.data.prefs

import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.elsafen.engine.rank.Lens
import org.elsafen.engine.rank.RankRule
import org.elsafen.engine.rank.RankingRules
import org.elsafen.ui.prefs.PreferencesStore

/** Both stores' JSON; defaults are written so that every export names its fields. */
internal val PREFS_JSON = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/** [text] decoded, or null unless it is JSON naming one of [fields] (any object decodes with defaults). */
internal inline fun <reified T> decodeExport(text: String, fields: Set<String>): T? = runCatching {
    // Both a non-object (jsonObject throws) and an object with no known key (check throws) end in
    // null. For example, "{}" would decode to all defaults, but it is rejected here.
    check(PREFS_JSON.parseToJsonElement(text).jsonObject.keys.any { it in fields })
    PREFS_JSON.decodeFromString<T>(text)
}.getOrNull()

/** The owner's [RankingRules], kept as one JSON string in the preferences store. */
class RankingPreferences(private val store: PreferencesStore) {
    /** A missing or unreadable value gives empty rules. */
    suspend fun load(): RankingRules =
        runCatching { PREFS_JSON.decodeFromString<RankingRules>(store.getString(KEY, "").first()) }.getOrDefault(RankingRules.EMPTY)

    suspend fun save(rules: RankingRules) = store.setString(KEY, PREFS_JSON.encodeToString(rules))

    // Every change rereads the stored rules, so it builds on the latest saved value rather than a
    // cached copy.
    private suspend fun update(change: (RankingRules) -> RankingRules) = save(change(load()))

    /** NORMAL removes the domain's rule. */
    suspend fun setDomainRule(domain: String, rule: RankRule) = update {
        val key = domain.trim().lowercase().removePrefix("www.")
        it.copy(domainRules = if (rule == RankRule.NORMAL) it.domainRules - key else it.domainRules + (key to rule))
    }

    suspend fun setActiveLens(name: String?) = update { it.copy(activeLens = name) }

    /** Replaces the lens of the same name, or adds it at the end. */
    suspend fun upsertLens(lens: Lens) = update { rules ->
        val at = rules.lenses.indexOfFirst { it.name == lens.name }
        // The lens keeps its position when it is replaced; the list is copied before the slot is
        // overwritten.
        rules.copy(lenses = if (at < 0) rules.lenses + lens else rules.lenses.toMutableList().also { it[at] = lens })
    }

    /** Removing the active lens also clears the selection. */
    suspend fun removeLens(name: String) = update { rules ->
        rules.copy(lenses = rules.lenses.filter { it.name != name }, activeLens = rules.activeLens.takeIf { it != name })
    }

    /** Merges parsed goggles into the stored lenses, replacing lenses of the same name. */
    suspend fun addGoggles(lenses: List<Lens>) = lenses.forEach { upsertLens(it) }

    /** Replaces every stored lens with [lenses]. */
    suspend fun importGoggles(lenses: List<Lens>) = update { rules ->
        rules.copy(lenses = lenses, activeLens = rules.activeLens.takeIf { name -> lenses.any { it.name == name } })
    }

    // Also clears the active lens, since no lens remains to match it.
    suspend fun clearGoggles() = importGoggles(emptyList())

    suspend fun exportJson(): String = PREFS_JSON.encodeToString(load())

    /** Returns false, storing nothing, when [text] is not a rules export. */
    suspend fun importJson(text: String): Boolean {
        save(decodeExport<RankingRules>(text, setOf("domainRules", "lenses", "activeLens")) ?: return false)
        return true
    }

    private companion object {
        const val KEY = "ranking_rules"
    }
}
