/*
 * Keeps app preferences in one Preferences DataStore. Each getter returns a flow that emits the
 * stored value, or the caller's default when the key is absent, and emits again after every later
 * edit. Each setter suspends until its edit is written. Boolean maps are written and read through
 * the string accessors under the same key.
 */
package org.elsafen.ui.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/**
 * Declared once at top level so that every caller shares the single DataStore instance for this
 * file name; DataStore allows only one active instance per file.
 */
internal val Context.elsaFenPrefsDataStore: DataStore<Preferences> by preferencesDataStore(name = "elsafen_prefs")

/** [PreferencesStore] over the app's one DataStore file; maps are kept as JSON strings. */
class DataStorePreferencesStore(context: Context) : PreferencesStore {
    private val dataStore = context.applicationContext.elsaFenPrefsDataStore

    override fun getBoolean(key: String, defaultValue: Boolean): Flow<Boolean> =
        dataStore.data.map { it[booleanPreferencesKey(key)] ?: defaultValue }

    override fun getString(key: String, defaultValue: String): Flow<String> =
        dataStore.data.map { it[stringPreferencesKey(key)] ?: defaultValue }

    override suspend fun setBoolean(key: String, value: Boolean) {
        dataStore.edit { it[booleanPreferencesKey(key)] = value }
    }

    override suspend fun setString(key: String, value: String) {
        dataStore.edit { it[stringPreferencesKey(key)] = value }
    }

    // An empty string means nothing is stored yet, and undecodable JSON also yields the defaults.
    // A decoded map replaces the defaults rather than merging with them: with defaults {a=true,
    // b=false} and stored {"a":false}, the result is {a=false} with no b.
    override fun getBooleanMap(key: String, defaults: Map<String, Boolean>): Flow<Map<String, Boolean>> =
        getString(key, "").map { raw ->
            if (raw.isEmpty()) defaults else runCatching { Json.decodeFromString<Map<String, Boolean>>(raw) }.getOrDefault(defaults)
        }

    override suspend fun setBooleanMap(key: String, value: Map<String, Boolean>) = setString(key, Json.encodeToString(value))
}
