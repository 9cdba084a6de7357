/*
 * Key-based preferences contract. Reads are flows that fall back to a caller-given default, and
 * writes suspend until they are stored.
 */
package org.elsafen.ui.prefs

import kotlinx.coroutines.flow.Flow

interface PreferencesStore {
    fun getBoolean(key: String, defaultValue: Boolean): Flow<Boolean>
    fun getString(key: String, defaultValue: String): Flow<String>
    suspend fun setBoolean(key: String, value: Boolean)
    suspend fun setString(key: String, value: String)
    fun getBooleanMap(key: String, defaults: Map<String, Boolean>): Flow<Map<String, Boolean>>
    suspend fun setBooleanMap(key: String, value: Map<String, Boolean>)
}
