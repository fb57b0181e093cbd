/*
 * Lays out the cancel dialog's body in a start-aligned column: the patient name, an error-coloured
 * warning shown only when receipt is true, and a reason field that writes into the caller-owned
 * reason state, which CancelOrderConfirmButton later reads.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

@Composable
internal fun CancelOrderDialogBody(
  patientName: String,
  receipt: Boolean,
  reason: MutableState<String>,
) {
  Column(
    verticalArrangement = Arrangement.spacedBy(8.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    // A blank or whitespace-only name shows a dash instead of an empty line.
    Text(
      text = patientName.ifBlank { "—" },
      style = MaterialTheme.typography.bodyMedium,
    )
    if (receipt) {
      Text(
        text = OrderText.cancelVoids(),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.error,
      )
    }
    // Input is cut to its first 200 characters, so a 250-character paste stores only 200.
    OutlinedTextField(
      value = reason.value,
      onValueChange = { newValue ->
         reason.value = newValue.take(200)
      },
      modifier = Modifier
        .fillMaxWidth()
        .testTag("order_cancel_reason"),
      label = { Text(tr("Reason", "কারণ")) },
    )
  }
}
