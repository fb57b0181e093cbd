/*
 * Draws the header chat button: an icon in a badged box whose badge shows the unread total only
 * when that total is above zero.
 */
package com.garreto.blood.chat

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

/** Header entry to the chat inbox; the badge shows the unread total. */
@Composable
fun ChatButton(unread: Int, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.testTag("chat_button")) {
        BadgedBox(
            badge = {
                if (unread > 0) {
                    // Counts above 99 are capped, so 150 shows as "99+" while 7 is passed to num.
                    Badge { Text(if (unread > 99) "99+" else num(unread)) }
                }
            },
        ) {
            AppIcon(R.drawable.ic_chat, tr("Chat", "চ্যাট"))
        }
    }
}
