/*
 * Renders a settings row that sends the user to the app's subscription management page. The
 * Context is given at construction, and each composition of invoke draws a headline, a Manage
 * button and a heart icon. The button builds a view Intent and passes it to startActivity.
 */
package com.elnofen.qrtile.views

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import compose.icons.FontAwesomeIcons
import compose.icons.fontawesomeicons.Solid
import compose.icons.fontawesomeicons.solid.Heart

internal class ManageSubscriptionItem(private val ctx: Context) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // The URL is built from ctx.packageName, so the row works under any application id, while
        // the sku query value stays fixed.
        ListItem(
            headlineContent = {Text("Manage subscription")},
            supportingContent = {
                // Opens the Play Store subscription management page for this app.
                TextButton(onClick = {
                    ctx.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "https://play.google.com/store/account/subscriptions?sku=pro_sub&package=${ctx.packageName}".toUri()
                        )
                    )
                }) { Text("Manage")}
            },
            leadingContent = { Icon(
                FontAwesomeIcons.Solid.Heart, contentDescription = "Heart", modifier = Modifier.size(24.dp))}
        )
    }
}
