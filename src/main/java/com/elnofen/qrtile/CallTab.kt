/*
 * Draws the Call tab, which counts as selected while the shared index is 0 and sets the index to 0
 * when clicked.
 */
package com.elnofen.qrtile

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CallTab(
    private val selectedTab: MutableState<Int>
) {
    @Composable
    operator fun invoke() {
        Tab(selected = selectedTab.value == 0,
            onClick = { selectedTab.value = 0 },
            text = {
                Text("Call")
            })
    }
}
