/*
 * Shared dialog pieces: OutlinedDialog puts caller content in an outlined card with extra-large
 * corners inside a basic alert dialog, and composes it only while visible is true; DialogTitle
 * gives that content a padded headline.
 */
package com.elnofen.qrtile.views

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OutlinedDialog(visible: Boolean, onDismiss: () -> Unit, content: @Composable () -> Unit) {
    if (visible) {
        // Back presses and taps outside reach onDismiss, but nothing here hides the dialog, so the
        // caller must set visible to false.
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

@Composable
fun DialogTitle(text: String) {
    Text(text, style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(15.dp))
}
