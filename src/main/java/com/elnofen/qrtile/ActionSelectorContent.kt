package com.elnofen.qrtile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

// Calls tab (tel: targets) and chats tab (the others). A target that no installed app
// handles shows its backup entry, if it has one. Returned as a lambda, as the Item parts are.
internal fun ActionSelectorContent(
    number: String,
    activity: PhoneNumberContextActivity,
): @Composable () -> Unit = {
    val selectedTab = remember { mutableStateOf(0) }
    Surface {
        Column {
            TabRow(selectedTabIndex = selectedTab.value) {
                CallTab(selectedTab)()
                Tab(selected = selectedTab.value == 1,
                    onClick = { selectedTab.value = 1 },
                    text = { Text(stringResource(R.string.tab_chats)) })
            }
            PhoneNumberContextActivity.options
                .filter { it.uri(number).startsWith("tel:") == (selectedTab.value == 0) }
                .forEach { target ->
                    val info = target.getIconIfInstalled(number, activity)
                    if (info != null) {
                        activity.Item(target, info, number)
                    } else target.backupInfo?.let { (label, icon) ->
                        ListItem(
                            modifier = Modifier.clickable { activity.startActivity(target.intent(number)) },
                            headlineContent = { Text(stringResource(label)) },
                            leadingContent = { Icon(icon, contentDescription = null) }
                        )
                    }
                }
        }
    }
}
