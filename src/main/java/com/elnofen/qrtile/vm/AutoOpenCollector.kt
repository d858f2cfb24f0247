package com.elnofen.qrtile.vm

import androidx.datastore.preferences.core.Preferences

import com.elnofen.qrtile.settings.PreferenceStore

import kotlinx.coroutines.flow.FlowCollector

// Forwards the auto-open preference, defaulting to false when unset.
public class AutoOpenCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    /**
     * Emits once for every snapshot received, even when this flag is unchanged, so downstream may
     * see repeats.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferenceStore.PREF_AUTO_OPEN] ?: false)
    }
}
