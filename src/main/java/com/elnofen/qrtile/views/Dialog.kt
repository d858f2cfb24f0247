package com.elnofen.qrtile.views

import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OutlinedDialog(visible: Boolean, onDismiss: () -> Unit, content: @Composable () -> Unit) {
    if (visible) {
        BasicAlertDialog(onDismissRequest = onDismiss) {
            Card(
                shape = MaterialTheme.shapes.extraLarge,
                colors = CardDefaults.outlinedCardColors(),
                border = CardDefaults.outlinedCardBorder()
            ) {
                content()
            }
        }
    }
}
