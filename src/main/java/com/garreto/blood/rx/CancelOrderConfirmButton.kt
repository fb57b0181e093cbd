/*
 * Shows the cancel dialog's confirm button, disabled while busy, which hands onCancel the reason
 * text with surrounding whitespace trimmed.
 */
package com.garreto.blood.rx

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun CancelOrderConfirmButton(
  busy: Boolean,
  onCancel: (String) -> Unit,
  reason: MutableState<String>,
) {
  // Keyed only on onCancel; reason.value is read at click time, so the latest text is always sent.
  val onClick = remember(onCancel) {
    {
      onCancel(reason.value.trim())
    }
  }
  TextButton(
    onClick = onClick,
    enabled = !busy,
    modifier = Modifier.testTag("order_cancel_confirm"),
  ) {
    ButtonContent(busy, tr("Can't", "পারব না"))
  }
}
