/*
 * Reads WELCOME_SHOWN from each Preferences snapshot and emits it, using false for a missing key
 * so an unset key reads as not shown.
 */
package com.elnofen.qrtile.vm

import androidx.datastore.preferences.core.Preferences

import com.elnofen.qrtile.settings.PreferenceStore

import kotlinx.coroutines.flow.FlowCollector

class  WelcomeShownCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferenceStore.WELCOME_SHOWN] ?: false)
    }

}
