/*
 * Stores whether the notification rationale should be shown, using the flag passed at
 * construction, when applied to MutablePreferences.
 */
package com.elnofen.qrtile.vm

import androidx.datastore.preferences.core.MutablePreferences

import com.elnofen.qrtile.settings.PreferenceStore

internal class ShowRationaleEdit(private val show: Boolean) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceStore.SHOW_NOTIFICATION_RATIONALE] = show
    }
}
