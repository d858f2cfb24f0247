/*
 * Builds an edit transform over MutablePreferences that adds one JSON-encoded history item to the
 * stored string set.
 */
package com.elnofen.qrtile.vm

import androidx.datastore.preferences.core.MutablePreferences

import com.elnofen.qrtile.settings.PreferenceStore
import com.elnofen.qrtile.util.HistoryItem

// Appends the serialized item to the stored history set.
internal class HistoryAppendEdit(private val vm: BaseVM, private val item: HistoryItem) :
    suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Unset history starts as an empty set, and because it is a set, an item whose JSON
        // matches an existing entry adds nothing.
        prefs[PreferenceStore.PREF_HISTORY] =
            (prefs[PreferenceStore.PREF_HISTORY] ?: emptySet()) +
                vm.json
                    .encodeToString(
                        HistoryItem.serializer(),
                        item,
                    )
    }
}
