/*
 * Adapts a Preferences flow into a flow of history lists by wrapping each collector in a
 * HistoryCollector. Every preferences emission then yields one list of Data paired with a
 * ZonedDateTime.
 */
package com.elnofen.qrtile.vm

import android.app.Application

import androidx.datastore.preferences.core.Preferences

import com.elnofen.qrtile.data.Data

import java.time.ZonedDateTime

import kotlin.Pair

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HistoryFlow(
    private val flow: Flow<Preferences>,
    private val vm: BaseVM,
    private val application: Application
) : Flow<List<Pair<Data, ZonedDateTime>>> {

    override suspend fun collect(collector: FlowCollector<List<Pair<Data, ZonedDateTime>>>) {
        flow.collect(
            HistoryCollector(collector, vm, application)
        )
    }
}
