/*
 * Maps every setting to a key in a PreferencesStore and back. preferences combines one flow per
 * key into a UserPreferences snapshot and fills gaps with the values of a default-constructed
 * UserPreferences. The single-value flows and the suspend getters are derived from that snapshot,
 * and each setter writes one key. Integers are stored as strings and the API keys as one JSON
 * object string; each is parsed back, with a fallback when the text does not parse, and bad
 * API-key JSON reads as an empty map.
 */
package org.elsafen.ui.prefs

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/** A snapshot of every user setting. Of the engines with no stored flag only DuckDuckGo is on. */
data class UserPreferences(
    val sortMode: String = "fresh",
    val aiSlopMode: String = "downrank",
    val summaryEnabled: Boolean = true,
    val upstreamSuggestionsEnabled: Boolean = false,
    val mediaActionsEnabled: Boolean = true,
    val historyEnabled: Boolean = false,
    val updateCheckEnabled: Boolean = false,
    val personalizationEnabled: Boolean = false,
    val language: String = "",
    val engineEnabled: Map<String, Boolean> = emptyMap(),
    val themeMode: String = "system",
    val lightTheme: String = "default",
    val darkTheme: String = "default",
    val dynamicColor: Boolean = false,
    val fontPointSize: Int = 16,
    val networkAccessEnabled: Boolean = false,
    val accessToken: String = "",
    val apiKeys: Map<String, String> = emptyMap(),
    val onboardingVersion: Int = 0,
) {
    /**
     * A stored flag always wins. With no entry only the engine id compared here counts as on, so a
     * missing "x" reads false, and a stored false reads false for any id.
     */
    fun isEngineEnabled(id: String): Boolean = engineEnabled[id] ?: (id == "duckduckgo")
}

/** Typed access to the settings kept in a [PreferencesStore]. */
class PreferencesRepository(private val store: PreferencesStore) {
    /**
     * All defaults come from one default instance, so each store read and UserPreferences share
     * the same fallback value.
     */
    private val d = UserPreferences()
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The combine lambda reads values by position, so the order of this list must match the index
     * each value is cast from, which follows the constructor's parameter order; a new setting has
     * to be added to both in step.
     */
    val preferences: Flow<UserPreferences> = combine(
        listOf(
            store.getString("sort_mode", d.sortMode),
            store.getString("ai_slop_mode", d.aiSlopMode),
            store.getBoolean("summary_enabled", d.summaryEnabled),
            store.getBoolean("upstream_suggestions_enabled", d.upstreamSuggestionsEnabled),
            store.getBoolean("media_actions_enabled", d.mediaActionsEnabled),
            store.getBoolean("history_enabled", d.historyEnabled),
            store.getBoolean("update_check_enabled", d.updateCheckEnabled),
            store.getBoolean("personalization_enabled", d.personalizationEnabled),
            store.getString("language", d.language),
            store.getBooleanMap("engines", d.engineEnabled),
            store.getString("theme_mode", d.themeMode),
            store.getString("light_theme", d.lightTheme),
            store.getString("dark_theme", d.darkTheme),
            store.getBoolean("dynamic_color", d.dynamicColor),
            store.getString("font_point_size", d.fontPointSize.toString()),
            store.getBoolean("network_access", d.networkAccessEnabled),
            store.getString("access_token", d.accessToken),
            store.getString("api_keys", "{}"),
            store.getString("onboarding_version", d.onboardingVersion.toString()),
        ),
    ) { v ->
        @Suppress("UNCHECKED_CAST")
        UserPreferences(
            v[0] as String, v[1] as String, v[2] as Boolean, v[3] as Boolean, v[4] as Boolean,
            v[5] as Boolean, v[6] as Boolean, v[7] as Boolean, v[8] as String, v[9] as Map<String, Boolean>,
            v[10] as String, v[11] as String, v[12] as String, v[13] as Boolean,
            (v[14] as String).toIntOrNull() ?: d.fontPointSize, v[15] as Boolean, v[16] as String,
            runCatching { json.decodeFromString<Map<String, String>>(v[17] as String) }.getOrDefault(emptyMap()),
            (v[18] as String).toIntOrNull() ?: 0,
        )
    }

    /**
     * Derived from the combined snapshot, so these flows emit again whenever any setting changes,
     * not only their own.
     */
    val sortMode: Flow<String> = preferences.map { it.sortMode }
    val upstreamSuggestionsEnabled: Flow<Boolean> = preferences.map { it.upstreamSuggestionsEnabled }

    /** Only the engines that have a non-blank key. */
    val apiKeys: Flow<Map<String, String>> = preferences.map { it.apiKeys }

    /**
     * Suspends until the store first emits, then returns one snapshot without staying subscribed.
     */
    private suspend fun now() = preferences.first()
    suspend fun aiSlopMode() = now().aiSlopMode
    suspend fun summaryEnabled() = now().summaryEnabled
    suspend fun mediaActionsEnabled() = now().mediaActionsEnabled
    suspend fun updateCheckEnabled() = now().updateCheckEnabled
    suspend fun personalizationEnabled() = now().personalizationEnabled
    suspend fun language() = now().language

    suspend fun setSortMode(value: String) = store.setString("sort_mode", value)
    suspend fun setAiSlopMode(value: String) = store.setString("ai_slop_mode", value)
    suspend fun setSummaryEnabled(value: Boolean) = store.setBoolean("summary_enabled", value)
    suspend fun setUpstreamSuggestionsEnabled(value: Boolean) = store.setBoolean("upstream_suggestions_enabled", value)
    suspend fun setMediaActionsEnabled(value: Boolean) = store.setBoolean("media_actions_enabled", value)
    suspend fun setHistoryEnabled(value: Boolean) = store.setBoolean("history_enabled", value)
    suspend fun setUpdateCheckEnabled(value: Boolean) = store.setBoolean("update_check_enabled", value)
    suspend fun setPersonalizationEnabled(value: Boolean) = store.setBoolean("personalization_enabled", value)
    suspend fun setLanguage(value: String) = store.setString("language", value)
    suspend fun setThemeMode(value: String) = store.setString("theme_mode", value)
    suspend fun setLightTheme(value: String) = store.setString("light_theme", value)
    suspend fun setDarkTheme(value: String) = store.setString("dark_theme", value)
    suspend fun setDynamicColor(value: Boolean) = store.setBoolean("dynamic_color", value)
    /**
     * Stored as text; a stored value that is not a number reads back as the default 16.
     */
    suspend fun setFontPointSize(value: Int) = store.setString("font_point_size", value.toString())
    suspend fun setNetworkAccessEnabled(value: Boolean) = store.setBoolean("network_access", value)
    suspend fun setAccessToken(value: String) = store.setString("access_token", value)
    /**
     * Also stored as text; a value that does not parse reads back as 0.
     */
    suspend fun setOnboardingVersion(value: Int) = store.setString("onboarding_version", value.toString())

    /** [known] is the caller's view of every flag, so one call can be chained after another. */
    suspend fun setEngineEnabled(id: String, enabled: Boolean, known: Map<String, Boolean>) =
        store.setBooleanMap("engines", known + (id to enabled))

    /** A blank key removes the engine's key. */
    suspend fun setApiKey(id: String, key: String) {
        // Starts from the current snapshot with this id removed, so a blank key ends as a removal
        // and a new key replaces the old one.
        val keys = now().apiKeys - id
        // The key is trimmed before it is saved, so " abc " is stored as "abc", while "  " only
        // removes the entry.
        val updated = if (key.isBlank()) keys else keys + (id to key.trim())
        // The whole map is written again as one JSON object under a single key.
        store.setString("api_keys", json.encodeToString(updated))
    }
}
