/*
 * Builds the QR dialog's Compose UI from the view model's flows, showing the upgrade, history,
 * settings and welcome dialogs and then the QR view. Two LaunchedEffects drive side work.
 * Auto-open restarts whenever the match list changes, and the image picker restarts whenever the
 * choosing-image flag changes. Each effect receives the State objects rather than their values, so
 * it reads current values when it runs.
 */
package com.elnofen.qrtile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.elnofen.qrtile.views.HistoryDialog
import com.elnofen.qrtile.views.QrView
import com.elnofen.qrtile.views.SettingsDialog
import com.elnofen.qrtile.views.UpgradeDialog
import com.elnofen.qrtile.views.WelcomeDialog

class QrDialogContent(val qrDialog: QrDialog) {

    @Composable
    operator fun invoke() {
        val isSettingsVisible by qrDialog.vm.showingSettings.collectAsState()

        // Upgrade visibility is local UI state held across recompositions. The settings callback
        // and a locked click set it, and dismissing clears it.
        var isUpgradeVisible by remember { mutableStateOf(false) }

        val isHistoryVisible by qrDialog.vm.showingHistory.collectAsState()

        val matchesState = qrDialog.vm.matches.collectAsState()
        // The initial value false stands until autoOpen first emits, so auto-open starts off.
        val autoOpenState = qrDialog.vm.autoOpen.collectAsState(false)

        LaunchedEffect(
            matchesState.value,
            AutoOpenEffect(qrDialog, matchesState, autoOpenState)
        )

        val choosingImageState = qrDialog.vm.choosingImage.collectAsState()
        LaunchedEffect(
            choosingImageState.value,
            ImagePickerEffect(qrDialog, choosingImageState)
        )

        // The initial value is true, which keeps the welcome dialog hidden until the flow emits
        // false.
        val welcomeShown by qrDialog.vm.welcomeShown.collectAsState(true)

        UpgradeDialog(
            visible = isUpgradeVisible,
            onDismiss = { isUpgradeVisible = false },
            onOk = { qrDialog.vm.subscribe(qrDialog) },
        )

        HistoryDialog(state = qrDialog.vm, visible = isHistoryVisible)

        SettingsDialog(
            state = qrDialog.vm,
            show = isSettingsVisible,
        ) {
            // The settings dialog's trailing callback opens the upgrade dialog.
            isUpgradeVisible = true
        }

        WelcomeDialog(
            visible = !welcomeShown,
            onDismiss = qrDialog.vm::onWelcomeShown,
        )

        val isPro by qrDialog.vm.isPro.collectAsState()
        // Nothing is drawn here while isPro is null. Once it is known, its value is passed as
        // hasBenefits.
        isPro?.let {
            QrView(
                flow = qrDialog.vm.matches,
                onLockedClick = { isUpgradeVisible = true },
                state = qrDialog.vm,
                hasBenefits = it
            )
        }
    }
}
