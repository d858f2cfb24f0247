package com.elnofen.qrtile.views

import com.elnofen.qrtile.vm.IState

internal class SettingsSettingsDialogClosure2x2x1x2x1(private val receiver: IState): (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        receiver.autoOpenToggled(enabled)
    }
}
