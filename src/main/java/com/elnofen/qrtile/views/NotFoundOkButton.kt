/*
 * Renders an OK text button that hides the not-found notification by writing false to the shared
 * flag in IState.
 */
package com.elnofen.qrtile.views

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elnofen.qrtile.vm.IState

// Button that dismisses the "not found" notification.
internal class NotFoundOkButton(
    private val state: IState,
) {

    @Composable
    operator fun invoke() {
        TextButton(onClick = { state.notFoundNotification.value = false }) {
            // Uses the platform's built-in OK string, so no app resource is needed.
            Text(stringResource(android.R.string.ok))
        }
    }
}
