/*
 * Shows a toggle row and a fee input that write straight into MutableState objects the caller
 * owns, so whatever opens this content reads the edited values from those same objects. The row
 * and its checkbox both change one flag. The fee field keeps only a short run of digits.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType

@Composable
internal fun HomeRateDialogContent(
    servedDelegate: MutableState<Boolean>,
    feeDelegate: MutableState<String>,
) {
  // Through this delegate, the row click and the checkbox callback update the same state the
  // caller holds.
  var served by servedDelegate
  // Tapping anywhere on the row toggles the checkbox.
  Row(modifier = Modifier
      .clickable { served = !served }.testTag("home_served"), verticalAlignment =
      Alignment.CenterVertically) {
    Checkbox(checked = served,
      onCheckedChange = { value: Boolean -> served = value }
    )
    Text(text = HomeCareText.served(), style = MaterialTheme.typography.bodyLarge)
  }
  var fee by feeDelegate
  // Each edit keeps only digits and at most seven of them, so "1,500 tk" is stored as "1500".
  // Clearing the field stores an empty string.
  OutlinedTextField(value = fee, onValueChange = { it: String ->
    fee = it.filter(Char::isDigit).take(7)
  }, modifier = Modifier.fillMaxWidth(),
      label = {
      Text(text = HomeCareText.feeLabel())
    }
  ,
      keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
      singleLine = true)
}
