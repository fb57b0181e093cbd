/*
 * Draws the send icon. Its tint is primary only when ChatLogic.canSendText accepts the current
 * text, and onSurfaceVariant otherwise.
 */
package com.garreto.blood.chat

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

@Composable
internal fun ChatComposerSendIcon(
  text: MutableState<String>,
) {
  AppIcon(
    icon = R.drawable.ic_send,
    contentDescription = tr("Send", "পাঠান"),
    tint = if (ChatLogic.canSendText(text.value)) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
  )
}
