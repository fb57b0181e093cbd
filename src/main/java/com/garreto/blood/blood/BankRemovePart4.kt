/*
 * Cancel button of the remove dialog: a click sets ask to false, closing the prompt without
 * deleting.
 */
package com.garreto.blood.blood

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

@Composable
internal fun BankRemovePart4(ask: MutableState<Boolean>, busy: MutableState<Boolean>) {
  // Disabled while busy, so the prompt stays open until removeBank clears busy.
  TextButton(
    onClick = remember { { ask.value = false } }, enabled = !busy.value,
  ) { Text(tr("Cancel", "বাতিল")) }
}
