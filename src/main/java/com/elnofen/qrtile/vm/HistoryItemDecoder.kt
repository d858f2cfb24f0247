/*
 * Decodes a stored JSON string into a HistoryItem through the view model's shared Json. Decoding
 * errors reach the caller.
 */
package com.elnofen.qrtile.vm

import com.elnofen.qrtile.util.HistoryItem
import kotlinx.serialization.decodeFromString

internal class HistoryItemDecoder(val vm: BaseVM): (String) -> HistoryItem {
    override fun invoke(it: String): HistoryItem {
        with(vm.json) {
            return decodeFromString<HistoryItem>(it)
        }
    }
}
