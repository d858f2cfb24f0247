/*
 * Sets the notifications preference to the value fixed at construction, replacing any stored
 * value, when invoked on MutablePreferences.
 */
package com.elnofen.qrtile.vm

import androidx.datastore.preferences.core.MutablePreferences

import com.elnofen.qrtile.settings.PreferenceStore

internal class NotificationsToggleEdit(private val enabled: Boolean) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceStore.PREF_NOTIFICATIONS] = enabled
    }
}
