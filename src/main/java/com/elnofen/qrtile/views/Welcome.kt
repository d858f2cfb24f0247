/*
 * Shows a welcome dialog that offers to add the app's tile and then closes. WelcomeDialog puts the
 * content in an outlined card inside OutlinedDialog, and the same onDismiss reaches the content's
 * OK button. AddTileButton reads tile support from ScannerVM and runs the view model's suggestion
 * callback in a coroutine. It keeps the outcome in local state, which drives a message dialog.
 */
package com.elnofen.qrtile.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elnofen.qrtile.R
import com.elnofen.qrtile.ScannerVM
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun WelcomeDialog(visible: Boolean = true, onDismiss: () -> Unit = {}) {
    OutlinedDialog(visible, onDismiss) {
        Card(shape = MaterialTheme.shapes.extraLarge, colors = CardDefaults.outlinedCardColors(), border = CardDefaults.outlinedCardBorder(enabled = false)) {
            WelcomeDialogContent(onDismiss = onDismiss)
        }
    }
}

@Composable
fun AddTileButton() {
    val viewModel: ScannerVM = koinViewModel()
    val isSupported by viewModel.tileSuggestionSupported.collectAsState()
    val scope = rememberCoroutineScope()
    // A null result means no message dialog is shown; both ways of closing that dialog set it back
    // to null.
    var result by remember { mutableStateOf<ScannerVM.TileAddResult?>(null) }
    // When suggestions are unsupported, nothing here is drawn, so the welcome content shows only
    // the title and OK.
    if (isSupported) {
        // CANCELLED maps to null, like no result, so a cancelled request shows no dialog.
        val message = when (result) {
            ScannerVM.TileAddResult.CANCELLED -> null
            ScannerVM.TileAddResult.ALREADY_ADDED -> stringResource(R.string.tile_already_added)
            ScannerVM.TileAddResult.ADDED -> stringResource(R.string.tile_added)
            null -> null
        }
        if (message != null) {
            AlertDialog(
                onDismissRequest = { result = null},
                confirmButton = {
                    TextButton(onClick = { result = null }) {
                        Text("OK")
                    }
                },
                text = { Text(message) })
        }
        Button(onClick = {
            scope.launch {
                // onTileSuggestion is nullable; when it is unset, the call is skipped, result
                // becomes null and nothing is shown.
                result = viewModel.onTileSuggestion?.invoke()
            }
        }) { Text(stringResource(R.string.pref_add_tile_button)) }
    }
}

@Composable
fun WelcomeDialogContent(onDismiss: () -> Unit) {
    Column(
        modifier = Modifier.padding(15.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        DialogTitle(stringResource(R.string.welcome))
        AddTileButton()
        // This calls the onDismiss given to WelcomeDialog, so it closes the whole dialog.
        TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.ok)) }
    }
}
