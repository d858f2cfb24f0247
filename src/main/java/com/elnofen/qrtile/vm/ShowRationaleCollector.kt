/*
 * Emits the SHOW_NOTIFICATION_RATIONALE value from each Preferences snapshot, using false when the
 * key is missing, so downstream always gets a non-null Boolean.
 */
package com.elnofen.qrtile.vm

import androidx.datastore.preferences.core.Preferences

import com.elnofen.qrtile.settings.PreferenceStore

import kotlinx.coroutines.flow.FlowCollector

class  ShowRationaleCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferenceStore.SHOW_NOTIFICATION_RATIONALE] ?: false)
    }

}
