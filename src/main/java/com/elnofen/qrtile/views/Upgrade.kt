/*
 * Shows a modal card that lists the paid tier's benefits and offers two choices. UpgradeDialog
 * passes visibility and the dismiss handler to OutlinedDialog, then stacks a title, four benefit
 * rows and two buttons in a centered column. Declining calls only onDismiss, while accepting calls
 * onDismiss and then onOk. The caller therefore decides what the upgrade does.
 */
package com.elnofen.qrtile.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.elnofen.qrtile.R
import compose.icons.FontAwesomeIcons
import compose.icons.fontawesomeicons.Solid
import compose.icons.fontawesomeicons.solid.Ad
import compose.icons.fontawesomeicons.solid.History
import compose.icons.fontawesomeicons.solid.MugHot
import compose.icons.fontawesomeicons.solid.UserEdit

/**
 * Every parameter has a default, so the preview can render the dialog shown with no-op callbacks;
 * real callers supply visible from their own state along with both handlers.
 */
@Preview
@Composable
fun UpgradeDialog(
    visible: Boolean = true,
    onDismiss: () -> Unit = {},
    onOk: () -> Unit = {}
) {
    OutlinedDialog(visible, onDismiss) {
        Card(
            shape = MaterialTheme.shapes.extraLarge,
            colors = CardDefaults.outlinedCardColors(),
            border = CardDefaults.outlinedCardBorder()
        ) {
            Column(modifier = Modifier.padding(vertical = 5.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // The title text comes from a string resource, while the benefit texts below are
                // fixed English literals.
                DialogTitle(stringResource(R.string.pro_title))
                ListItem(
                    headlineContent = { Text("Removes Ads") },
                    supportingContent = { Text("Never see advertisements!") },
                    leadingContent = { Icon(FontAwesomeIcons.Solid.Ad, contentDescription = "Ad", modifier = Modifier.size(24.dp)) }
                )
                ListItem(headlineContent = { Text("Scan History") }, supportingContent = { Text("Remember QR codes you've scanned")}, leadingContent = {Icon(
                    FontAwesomeIcons.Solid.History, contentDescription = "History", modifier = Modifier.size(24.dp))})
                ListItem(headlineContent = { Text("Open Links & Actions") }, supportingContent = { Text("Like a browser, but for QR codes")}, leadingContent = {Icon(
                    FontAwesomeIcons.Solid.UserEdit, contentDescription = "Hand with a pen", modifier = Modifier.size(24.dp))})
                ListItem(headlineContent = { Text("Support the Developer") }, supportingContent = { Text("Buy me a coffee for continued development!")}, leadingContent = {Icon(
                    FontAwesomeIcons.Solid.MugHot, contentDescription = "Mug", modifier = Modifier.size(24.dp))})
                // Declining only dismisses, and onOk is never called on this path, so no upgrade
                // starts.
                TextButton(onDismiss, Modifier.fillMaxWidth().padding(horizontal = 10.dp), content = {Text("May be later")} )
                // Closes the dialog first, then starts the upgrade.
                Button({
                    // Both callbacks run synchronously within the same click, and onDismiss always
                    // runs before onOk.
                    onDismiss()
                    onOk()
                }, Modifier.padding(10.dp).fillMaxWidth(), shape = MaterialTheme.shapes.large) {Text("Get PRO")}
            }
        }
    }
}
