/*
 * View model that exposes settings as flows read from the preference data store. It combines the
 * history and notification toggles with the purchase state from proRepo, and writes changed
 * toggles back with edits launched in viewModelScope. Scans passed to saveHistory wait in an
 * unbounded channel until onStart drains them, so onStart must be running for any scan to be
 * stored. Items drained while historyEnabled is false are consumed and not written.
 */
package com.elnofen.qrtile.vm

import android.app.Application
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elnofen.qrtile.data.Data
import com.elnofen.qrtile.repo.ProRepo
import com.elnofen.qrtile.settings.PreferenceStore
import com.elnofen.qrtile.util.HistoryItem
import java.time.ZonedDateTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

abstract class BaseVM(application: Application, proRepo: ProRepo): AndroidViewModel(application), IState {

    override val autoOpen: Flow<Boolean> = AutoOpenFlow(PreferenceStore.getDataStore(application).data).filterNotNull()

    override val notificationsToggled: Flow<Boolean> = NotificationsFlow(PreferenceStore.getDataStore(application).data).filterNotNull()

    /**
     * Held at true; nothing in this class changes it.
     */
    override val notificationsToggleEnabled: Flow<Boolean> = MutableStateFlow(true)

    override val historyToggled: Flow<Boolean> = HistoryToggleFlow(PreferenceStore.getDataStore(application).data).filterNotNull()

    /**
     * Starts collecting at once and holds null until proRepo emits. The filterNotNull calls below
     * keep the combined flags silent until then.
     */
    override val isPro = proRepo.isPurchased.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    override val showRationale: Flow<Boolean> = ShowRationaleFlow(PreferenceStore.getDataStore(application).data).filterNotNull()

    /**
     * Emits only after both the toggle and a non-null purchase state have emitted. It re-evaluates
     * whenever either one changes.
     */
    private val historyEnabled: Flow<Boolean> = combine(historyToggled, isPro.filterNotNull(), HistoryEnabledCombiner())

    override val notificationsEnabled: Flow<Boolean> = combine(notificationsToggled, isPro.filterNotNull(), NotificationsEnabledCombiner())

    val welcomeShown: Flow<Boolean> = WelcomeShownFlow(PreferenceStore.getDataStore(application).data).filterNotNull()

    /**
     * Returns the Job so a caller can wait for the write to finish.
     */
    fun onWelcomeShown(): Job = viewModelScope.launch {
        PreferenceStore.getDataStore(getApplication<Application>()).edit(WelcomeShownEdit())
    }

    /**
     * UNLIMITED capacity lets trySend queue scans without suspending, even before onStart is
     * collecting.
     */
    private val historyQueue = Channel<String>(Channel.UNLIMITED)
    fun saveHistory(data: String) {
        historyQueue.trySend(data)
    }

    /**
     * Shared with HistoryItemDecoder, which decodes stored entries through it.
     */
    internal val json = Json

    override val history: Flow<List<Pair<Data, ZonedDateTime>>> = HistoryFlow(PreferenceStore.getDataStore(application).data, this, application)

    // Drains queued scans, persisting them only while history is enabled.
    suspend fun onStart() {
        val dataStore = PreferenceStore.getDataStore(getApplication<Application>())
        // Each new enabled value cancels the running loop and starts another over the same
        // channel. The channel is never closed here, so this call suspends until its coroutine is
        // cancelled.
        historyEnabled.collectLatest { enabled ->
            for (item in historyQueue) {
                if (enabled) {
                    // The timestamp is taken when the item is drained, not when saveHistory was
                    // called.
                    val historyItem = HistoryItem(item, ZonedDateTime.now())
                    dataStore.edit(HistoryAppendEdit(this@BaseVM, historyItem))
                }
            }
        }
    }

    override fun autoOpenToggled(enabled: Boolean) {
        viewModelScope.launch {
            PreferenceStore.getDataStore(getApplication<Application>()).edit { preferences ->
                preferences[PreferenceStore.PREF_AUTO_OPEN] = enabled
                // Turning auto-open on forces notifications off. Turning it off leaves
                // notifications as they were.
                if (enabled) preferences[PreferenceStore.PREF_NOTIFICATIONS] = false
            }
        }
    }

    override fun notificationsToggled(enabled: Boolean) {
        viewModelScope.launch {
            PreferenceStore.getDataStore(getApplication<Application>()).edit(NotificationsToggleEdit(enabled))
            if (enabled) {
                val notificationManager = NotificationManagerCompat.from(getApplication<Application>())
                // The channel is built only when none with the id "scan" exists yet. Later enables
                // skip the builder.
                if (notificationManager.getNotificationChannel("scan") == null) {
                    val channel = NotificationChannelCompat.Builder("scan", NotificationManagerCompat.IMPORTANCE_HIGH)
                        .setName("Scan results")
                        .build()
                    notificationManager.createNotificationChannel(channel)
                }
            }
        }
    }

    override fun historyToggled(enabled: Boolean) {
        viewModelScope.launch {
            PreferenceStore.getDataStore(getApplication<Application>()).edit(HistoryToggleEdit(enabled))
        }
    }

    override fun setShowRationale(show: Boolean) {
        Log.d("Permission", "Saving rationale: $show")
        viewModelScope.launch {
            PreferenceStore.getDataStore(getApplication<Application>()).edit(ShowRationaleEdit(show))
        }
    }

}
