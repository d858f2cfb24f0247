/*
 * Builds the history list from each Preferences snapshot and emits it downstream, one list per
 * snapshot. It takes the PREF_HISTORY set, or an empty set when the key is absent. Each item then
 * passes through HistoryItemDecoder and then HistoryItemParser.
 */
package com.elnofen.qrtile.vm

import android.app.Application

import androidx.datastore.preferences.core.Preferences

import com.elnofen.qrtile.data.Data
import com.elnofen.qrtile.settings.PreferenceStore

import java.time.ZonedDateTime

import kotlin.Pair

import kotlinx.coroutines.flow.FlowCollector

class  HistoryCollector(
    private val collector: FlowCollector<List<Pair<Data, ZonedDateTime>>>,
    private val vm: BaseVM,
    private val application: Application
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(
            (value[PreferenceStore.PREF_HISTORY] ?: setOf())
                .asSequence()
                .map(HistoryItemDecoder(vm))
                .map(HistoryItemParser(vm, application))
                .toList()
        )
    }
}
