package org.elsafen.ui.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps one DataStore per process for this file; two instances on one file fail.
 */
internal val Context.elsaFenPrefsDataStore: DataStore<Preferences> by preferencesDataStore(name = "elsafen_prefs")
