/*
 * Holds one Preferences DataStore file named "settings" and the typed keys stored in it. Callers
 * get the store through the Context extension or getDataStore, then read and write values under
 * these keys.
 */
package com.elnofen.qrtile.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

object PreferenceStore {

    val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

    /**
     * JvmName avoids a JVM signature clash with the extension property's getter, which also
     * compiles to getDataStore(Context).
     */
    @JvmName("dataStoreOf")
    fun getDataStore(context: Context): DataStore<Preferences> = context.dataStore

    val PREF_AUTO_OPEN = booleanPreferencesKey("autoOpen")
    val PREF_NOTIFICATIONS = booleanPreferencesKey("notifications")
    val PREF_HISTORY_TOGGLE = booleanPreferencesKey("history_enabled")
    val SHOW_NOTIFICATION_RATIONALE = booleanPreferencesKey("show_rationale")
    val PREF_HISTORY = stringSetPreferencesKey("history")
    /**
     * Stored under the name "first_launch".
     */
    val WELCOME_SHOWN = booleanPreferencesKey("first_launch")
}
