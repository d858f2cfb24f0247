/*
 * Writes the history toggle preference to the value fixed at construction, when invoked on
 * MutablePreferences.
 */
package com.elnofen.qrtile.vm

import androidx.datastore.preferences.core.MutablePreferences

import com.elnofen.qrtile.settings.PreferenceStore

internal class HistoryToggleEdit(private val enabled: Boolean) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceStore.PREF_HISTORY_TOGGLE] = enabled
    }
}
