/*
 * Draws the home screen's top bar as one row, with the logo at the start and actions pushed to the
 * end. A guest gets a Settings icon and a login button, and a signed-in user gets chat,
 * notifications and an avatar. Most taps go out through the callbacks passed in. The chat button
 * instead sets the shared ChatNav.inbox flag directly.
 */
package com.garreto.blood.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp

import com.garreto.blood.chat.ChatButton
import com.garreto.blood.chat.ChatNav
import com.garreto.blood.chat.ChatUnread
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.ui.FilledTonalButton
import com.garreto.blood.core.ui.Logo
import com.garreto.blood.core.ui.NavMode
import com.garreto.blood.notify.BellButton

@Composable
internal fun MainScreenHeader(
    nav: NavMode, guest: Boolean, onOpenSettings: () -> Unit, onLogin: () -> Unit,
    community: CommunityMe?, onOpenInbox: () -> Unit,
    onTabChange: (Int) -> Unit, avatar: ImageBitmap?,
) {
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 4.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // Logo only when the navigation is not a drawer.
        if (nav != NavMode.DRAWER) Logo(30.dp)
        // This weighted spacer takes all leftover width, so every later item sits at the right
        // edge even when the logo is hidden.
        Spacer(Modifier.weight(1f))
        if (guest) {
            // Guest bar: Settings icon and the login entry point.
            IconButton(onClick = onOpenSettings) {
                Icon(Icons.Rounded.Settings, "Settings")
            }
            // Its 8dp end padding adds to the row's 4dp end padding, so the button sits 12dp from
            // the edge.
            FilledTonalButton(
                onLogin,
                modifier = Modifier.padding(end = 8.dp),
            ) { Text("Log in / Register") }
        } else {
            // Chat and Inbox need an account, so they are shown to signed-in users only.
            // Chat entry, behind the "chat" feature flag; badge shows the unread total.
            if (com.garreto.blood.core.featureOn("chat")) {
                // Tapping does not use a callback: it writes true into the shared ChatNav.inbox
                // value, and whatever reads that value reacts.
                ChatButton(ChatUnread.total.intValue, { ChatNav.inbox.value = true })
            }
            // A null community gives a badge count of 0.
            BellButton(community?.unread ?: 0, onOpenInbox)
            // Avatar → Profile tab.
            IconButton(
                onClick = { onTabChange(5) },
            ) {
                // The hard-coded index 5 must stay in step with the tab order that onTabChange
                // handles.
                MenuAvatar(avatar)
            }
        }
    }
}
