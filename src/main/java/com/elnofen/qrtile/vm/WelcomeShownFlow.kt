/*
 * Turns the Preferences flow into a Boolean flow by wrapping each collector in a
 * WelcomeShownCollector.
 */
package com.elnofen.qrtile.vm

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WelcomeShownFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(WelcomeShownCollector(collector))
    }
}
