package com.elnofen.qrtile.views

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.elnofen.qrtile.data.Data
import com.elnofen.qrtile.util.PermissionStateGranted
import com.elnofen.qrtile.vm.IState
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A fixed IState for the previews below. Its plain flows start false, except
 * notificationsToggleEnabled, which starts true. The action methods do nothing, so toggling a
 * switch in a preview changes no value.
 */
val previewState = object: IState {
    override val autoOpen: StateFlow<Boolean> = MutableStateFlow(false)
    override val notificationsToggled: StateFlow<Boolean> = MutableStateFlow(false)
    override val notificationsEnabled: Flow<Boolean> = MutableStateFlow(false)
    override val notificationsToggleEnabled: Flow<Boolean> = MutableStateFlow(true)
    override val historyToggled: Flow<Boolean> = MutableStateFlow(false)
    override val isPro: StateFlow<Boolean> = MutableStateFlow(false)
    override val showRationale: Flow<Boolean> = MutableStateFlow(false)
    override val notFoundNotification: MutableStateFlow<Boolean> get() = TODO("Not yet implemented")
    override val showingHistory: MutableStateFlow<Boolean> get() = TODO("Not yet implemented")
    override val showingSettings: MutableStateFlow<Boolean> get() = TODO("Not yet implemented")
    override val choosingImage: MutableStateFlow<Boolean> get() = TODO("Not yet implemented")
    override val processingImage: MutableStateFlow<Boolean> get() = TODO("Not yet implemented")
    override val cameraActive: Flow<Boolean> get() = TODO("Not yet implemented")

    override fun onMatch(text: String) { }
    override fun setShowRationale(show: Boolean) { }

    override fun autoOpenToggled(enabled: Boolean) { }
    override fun notificationsToggled(enabled: Boolean) { }
    override fun historyToggled(enabled: Boolean) { }
    // Holds a single text entry, stamped with the time the object was created.
    override val history: Flow<List<Pair<Data, ZonedDateTime>>> = MutableStateFlow(listOf(
        Data.Text("Hello", "") to ZonedDateTime.now()
    ))
}

@Preview()
@Composable
fun SettingsPreview() {
    // show keeps its default of true, so the sheet is composed straight away.
    SettingsDialog(previewState, onSubscribe = {})
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun SettingsDialog(state: IState, show: Boolean = true, onSubscribe: () -> Unit) {
    // Opens either the system screen for the "scan" channel or the app-wide notification screen.
    // It targets the same "scan" channel that the effect below reads.
    fun openNotifSettings(context: Context, channelSettings: Boolean = false) {
        val action = if (channelSettings) {
            Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
        } else Settings.ACTION_APP_NOTIFICATION_SETTINGS
        val intent = Intent(action).apply {

            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            if (channelSettings) putExtra(Settings.EXTRA_CHANNEL_ID, "scan")
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from whatever Context LocalContext
            // supplies, even one that is not an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        context.startActivity(intent)
    }

    // When show is false, nothing is composed, so none of the effects or flow collections below
    // run.
    if (show) {
        val context = LocalContext.current
        val sheetState = androidx.compose.material3.rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        // Dismissing the sheet only writes false to showingSettings. Any hiding that follows
        // depends on how the caller uses that flow.
        ModalBottomSheet(onDismissRequest = {
            state.showingSettings.value = false
        }, sheetState = sheetState) {
            // These collections start from null until a first value arrives. The sheet content
            // below waits for the history and notification values to become non-null before it
            // appears.
            val autoOpen = state.autoOpen.collectAsState(null)
            val notificationsToggleEnabled = state.notificationsToggleEnabled.collectAsState(false)
            val historyToggled = state.historyToggled.collectAsState(null)
            val notificationsToggled = state.notificationsToggled.collectAsState(null)
            val isPro = state.isPro.collectAsState()
            val showRationale = state.showRationale.collectAsState(false)
            @Composable
            fun Gap(height: Dp = 25.dp) {
                Spacer(Modifier.height(height))
            }
            // Stays null until the permission dialog reports a grant in this composition, because
            // only that callback sets it. The switch handler uses the null value to decide whether
            // to ask for the permission at all.
            val permissionGranted = remember { mutableStateOf<Boolean?>(null) }
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU) on. Older
            // releases use PermissionStateGranted instead.
            val postNotifications = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                rememberPermissionState(android.Manifest.permission.POST_NOTIFICATIONS) {
                    if (it) {
                        permissionGranted.value = true
                    }
                }
            } else PermissionStateGranted("")

            // Brings the notification toggle into line with the system. It runs on first
            // composition and again whenever the grant flag, the permission state object or the
            // rationale flag changes.
            LaunchedEffect(permissionGranted.value, postNotifications, showRationale.value) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    when {
                        // The branches are checked in order. A grant just made in the dialog turns
                        // the toggle on without looking at the channel.
                        permissionGranted.value == true -> {
                            state.notificationsToggled(true)
                        }
                        postNotifications.status is PermissionStatus.Granted -> {
                            // If the "scan" channel does not exist yet, importance is null. Null
                            // is not IMPORTANCE_NONE, so the toggle reads as on.
                            val channelEnabled =
                                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                                    .getNotificationChannel("scan")?.importance != NotificationManager.IMPORTANCE_NONE
                            state.notificationsToggled(channelEnabled)
                        }
                        // This branch only asks for the rationale to be shown. It leaves the
                        // toggle value as it was.
                        postNotifications.status.shouldShowRationale -> {
                            state.setShowRationale(true)
                        }
                        else -> {
                            state.notificationsToggled(false)
                        }
                    }
                }
                else {
                    // Below API 33 the check is stricter: only IMPORTANCE_HIGH counts as on. A
                    // missing channel gives null, which does not equal IMPORTANCE_HIGH, so the
                    // toggle reads as off.
                    val channelEnabled = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                        .getNotificationChannel("scan")?.importance == NotificationManager.IMPORTANCE_HIGH
                    state.notificationsToggled(channelEnabled)
                }
            }

            AnimatedVisibility(
                visible = historyToggled.value != null && notificationsToggled.value != null && isPro.value != null
            ) {

                Column(modifier = Modifier.fillMaxWidth().padding(bottom = 50.dp)) {
                    Text("Settings")
                    Gap(20.dp)
                    // The card is shown only to pro users. ManageSubscriptionItem(context) returns
                    // something that is then called with the card's scope as its receiver.
                    if (isPro.value == true) Card { ManageSubscriptionItem(context)(this) }
                    SettingsSwitch("Open automatically", Icons.Default.TouchApp, checked = autoOpen.value!!, onSubscribe = onSubscribe, onChange = state::autoOpenToggled)
                    // Turning the switch off writes false straight away. Turning it on never sets
                    // the toggle directly on a first request. The toggle follows the grant or the
                    // channel state instead, as the effect reads them.
                    SettingsSwitch("Show notification", Icons.Default.Notifications, enabled = notificationsToggleEnabled.value == true, onSubscribe = onSubscribe, checked = notificationsToggled.value!!, onChange = {
                        if (it) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                // No grant has been seen yet in this composition, so the system
                                // dialog is launched. If the user grants it, the callback sets the
                                // flag, which reruns the effect and turns the toggle on.
                                if (permissionGranted.value == null) {
                                    postNotifications.launchPermissionRequest()
                                } else {
                                    // The channel settings open only while the permission is held.
                                    // The toggle is still recorded as on either way.
                                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                        openNotifSettings(context, true)
                                    }
                                    state.notificationsToggled(it)
                                }
                            } else {
                                // Older releases need no permission. This path only opens the
                                // channel screen and writes no state here.
                                openNotifSettings(context, channelSettings = true)
                            }
                        } else state.notificationsToggled(it)
                    })
                    // History is pro-only. For a non-pro user the switch calls onSubscribe instead
                    // of historyToggled.
                    SettingsSwitch("Enable history", Icons.Default.History, checked = historyToggled.value!!, onSubscribe = onSubscribe, onChange = state::historyToggled, onlyPro = true, hasPro = isPro.value!!)
                }
            }

        }
    }
}

/**
 * Shows the icon in its non-benefit form.
 */
@Composable
@Preview(showBackground = true)
fun ProIconPreview() {
    ProButton(icon = Icons.Default.NotificationsActive, hasBenefits = false)
}

/**
 * A titled row with an icon and a switch. For a pro-only row, hasBenefits is !onlyPro || hasPro.
 * For example, onlyPro=true and hasPro=false gives false, and the switch then calls onSubscribe in
 * place of onChange.
 */
@Composable
fun SettingsSwitch(title: String, icon: ImageVector, enabled: Boolean = true, checked: Boolean, onSubscribe: () -> Unit, onChange: (Boolean) -> Unit, onlyPro: Boolean = false, hasPro: Boolean = false) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.CenterVertically) {
        Modifier.size(32.dp)
        ProButton(icon, !onlyPro || hasPro)
        Text(title, modifier = Modifier.weight(1f), maxLines = 2)
        Switch(checked = checked, enabled = enabled, onCheckedChange = if (onlyPro && !hasPro) {
            { onSubscribe() }
        } else onChange)
        // A pro-only setting is switched off when pro is not available.
        LaunchedEffect(checked, hasPro, onlyPro) {
            // Example: a non-pro user with history still on triggers onChange(false) once. After
            // that, checked becomes false and the condition no longer holds.
            if (onlyPro && !hasPro && checked) onChange(false)
        }
    }
}
