/*
 * Declares the state and actions a screen binds to. Read-only flows carry settings and history,
 * and mutable state flows let the UI set dialog, camera-image and notification state directly.
 * Callbacks are invoked when a setting is toggled or a text is matched.
 */
package com.elnofen.qrtile.vm

import com.elnofen.qrtile.data.Data

import java.time.ZonedDateTime

import kotlin.Pair

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface IState {
    val autoOpen: Flow<Boolean>
    val historyToggled: Flow<Boolean>
    val notificationsToggleEnabled: Flow<Boolean>

    val history: Flow<List<Pair<Data, ZonedDateTime>>>

    val showRationale: Flow<Boolean>

    /**
     * Nullable, so null is a third state besides true and false.
     */
    val isPro: StateFlow<Boolean?>

    fun onMatch(text: String)

    fun historyToggled(toggled: Boolean)

    fun autoOpenToggled(toggled: Boolean)

    fun notificationsToggled(toggled: Boolean)

    fun setShowRationale(show: Boolean)

    val cameraActive: Flow<Boolean>

    val showingHistory: MutableStateFlow<Boolean>

    val showingSettings: MutableStateFlow<Boolean>

    val notificationsEnabled: Flow<Boolean>

    val notificationsToggled: Flow<Boolean>

    val notFoundNotification: MutableStateFlow<Boolean>

    val choosingImage: MutableStateFlow<Boolean>

    val processingImage: MutableStateFlow<Boolean>
}
