/*
 * Shows one Data value as an outlined card: a list item with its title, description and icon plus
 * Copy and Open buttons, then a row of sub-action buttons. Each action comes from Data and is
 * turned into a pending intent that is sent, so its effect matches a tap on the notification.
 */
package com.elnofen.qrtile.views

import android.app.Activity
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elnofen.qrtile.R
import com.elnofen.qrtile.data.Data
import com.elnofen.qrtile.util.copyToClipboard

// One scanned result: copy, open, and a button per sub-action. Actions run through
// their pending intents, as from the notification.
@Composable
fun MatchResult(data: Data) {
    val context = LocalContext.current
    OutlinedCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp)) {
        ListItem(
            headlineContent = { Text(data.title(context)) },
            supportingContent = { Text(data.description(context)) },
            leadingContent = { Icon(painterResource(data.icon), contentDescription = null) },
            trailingContent = {
                Row {
                    // The cast requires the card to be composed inside an Activity; with any other
                    // context, tapping Copy throws.
                    TextButton(onClick = { (context as Activity).copyToClipboard(data.copyText) }) {
                        Icon(painterResource(R.drawable.ic_copy), contentDescription = stringResource(R.string.copy))
                        Text(stringResource(R.string.copy))
                    }
                    // The action is built only when the button is clicked, using the current
                    // context.
                    TextButton(onClick = { data.action(context).toPendingIntent(context).send() }) {
                        Icon(painterResource(R.drawable.ic_open), contentDescription = "Open")
                        Text("Open")
                    }
                }
            }
        )
        Row(modifier = Modifier.padding(horizontal = 10.dp)) {
            // Each pair is a string resource id and an action; an empty list leaves the row empty.
            data.subActions(context).forEach { (label, action) ->
                TextButton(onClick = { action.toPendingIntent(context).send() }) {
                    Text(stringResource(label))
                }
            }
        }
    }
}
