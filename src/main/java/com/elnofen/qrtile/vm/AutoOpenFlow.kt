/*
 * Maps a preferences flow to a Boolean flow of the auto-open flag.
 */
package com.elnofen.qrtile.vm

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class AutoOpenFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call starts its own collection of source.
        source.collect(AutoOpenCollector(collector))
    }
}
