/*
 * Adapts a Boolean switch callback into a historyToggled call on the state.
 */
package com.elnofen.qrtile.views

import com.elnofen.qrtile.vm.IState

internal class HistorySwitchChange(private val receiver: IState): (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        receiver.historyToggled(enabled)
    }
}
