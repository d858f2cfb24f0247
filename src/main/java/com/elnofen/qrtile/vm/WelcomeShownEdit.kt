/*
 * Marks the welcome as shown by setting its preference to true, so repeated invocations leave it
 * true.
 */
package com.elnofen.qrtile.vm

import androidx.datastore.preferences.core.MutablePreferences

import com.elnofen.qrtile.settings.PreferenceStore

internal class WelcomeShownEdit : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceStore.WELCOME_SHOWN] = true
    }
}
