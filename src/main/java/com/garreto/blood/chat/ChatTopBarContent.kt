/*
 * Draws a chat screen's header row: a back button, the peer's avatar and name, and an optional
 * subtitle line, followed by optional caller-supplied content. Call actions appear only when the
 * chat has both a context and a reference id. A Block menu appears only when the peer has a uid.
 * The caller owns the menu's open state: `menu` is only read here, and every open or close request
 * goes back through `onMenu`.
 */
package com.garreto.blood.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

private class ChatTopBarContent(private val onBack: () -> Unit, private val info: ChatInfo?, private val fallbackName: String, private val extra: (@Composable () -> Unit)?, private val scheme: ColorScheme, private val onMenu: (Boolean) -> Unit, private val menu: Boolean, private val onBlock: () -> Unit) {
    @Composable
    operator fun invoke() {
        Row(
          modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp).padding(end = 4.dp),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically
        ) {
          IconButton(onClick = onBack,  content = { Icon(Icons.Default.ArrowBack, contentDescription = null) })
          val peer = info?.peer
          // If the peer's name is missing or blank, the header uses `fallbackName`, and if that is
          // blank too it uses the `tr` result for the pair. For example, a peer named "" with a
          // fallback of "" shows the `tr` text.
          val name = peer?.name?.takeIf { name -> name.isNotBlank() }
            ?: if (fallbackName.isBlank()) tr("Message", "মেসেজ") else fallbackName
          // With no thumbnail an empty string is passed rather than null, so `PeerAvatar` always
          // receives a String.
          PeerAvatar(name, info?.peer?.photoThumb ?: "", 38)
          Spacer(Modifier.width(10.dp))
          // `weight(1f)` gives the text column only the width left after the other items, so a
          // long name ends in an ellipsis instead of pushing the action icons out of the row.
          Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            
            Text(text = name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Subtitle: context label and the "via" peer, skipping blank parts
            val parts = listOf(ChatCtx.label(info?.ctx ?: "", (info?.peer?.via?.let { it.isNotBlank() } ?: false)), (info?.peer?.via ?: "")).filter { part -> part.isNotBlank() }
            // The second argument to `label` is whether `via` is non-blank. When both parts are
            // blank the filtered list is empty and joins to "", so `takeIf` gives null and no
            // subtitle is drawn. Two parts are joined as "label · via".
            val metaLine = parts.joinToString(" · ").takeIf { line -> line.isNotBlank() }
            
            if (metaLine != null) {
              
              Text(text = metaLine, style = MaterialTheme.typography.labelSmall, color = scheme.primary, maxLines = 1, modifier = Modifier.testTag("chat_ctx"))
            }
            
          }
          
          if (extra != null) {
            extra()
          }
          
          // Both `ctx` and `refId` must be non-blank. A blank peer uid is passed on as null rather
          // than as an empty string.
          if (info != null && info.ctx.isNotBlank() && info.refId.isNotBlank()) {
            
            ChatHeaderCalls(info.ctx, info.refId, info.peer.uid.takeIf { uid -> uid.isNotBlank() }, info.peer.name)
          }
          
          // The menu is shown only for a peer with a non-blank uid.
          if (info != null && info.peer.uid.isNotBlank()) {
            
            Box(modifier = Modifier) {
              val onClick = { onMenu(true) }
              IconButton(onClick = onClick,  content = { Icon(Icons.Default.MoreVert, contentDescription = null) }, modifier = Modifier.testTag("chat_header_menu"))
              val onDismissRequest = { onMenu(false) }
              // Picking Block first asks the caller to close the menu through `onMenu(false)` and
              // then calls `onBlock`.
              DropdownMenu(
                expanded = menu, 
                onDismissRequest = onDismissRequest, 
                content = { 
                  val onClick = {
                    onMenu(false)
                    onBlock()
                  }
                  DropdownMenuItem(text = { Text("Block") }, onClick = onClick, leadingIcon = { Icon(Icons.Default.Warning, contentDescription = null) }, modifier = Modifier.testTag("chat_block"))
                }
                )
            
            }
          }
          
        }
    }

}
