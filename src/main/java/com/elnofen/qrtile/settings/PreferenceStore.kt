package com.elnofen.qrtile.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.preferencesDataStore

object PreferenceStore {

    val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

    val PREF_AUTO_OPEN = PreferencesKeys.booleanKey("autoOpen")
    val PREF_NOTIFICATIONS = PreferencesKeys.booleanKey("notifications")
    val PREF_HISTORY_TOGGLE = PreferencesKeys.booleanKey("history_enabled")
    val SHOW_NOTIFICATION_RATIONALE = PreferencesKeys.booleanKey("show_rationale")
    val PREF_HISTORY = PreferencesKeys.stringSetKey("history")
    val WELCOME_SHOWN = PreferencesKeys.booleanKey("first_launch")
}
