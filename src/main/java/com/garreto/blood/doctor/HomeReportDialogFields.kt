/*
 * Lays out the report form as a column with 8 dp gaps: a hint line, a reason field of at least
 * three lines, and an error line. The reason and error states belong to the caller, and
 * homeReportSubmit reads the reason and writes the error.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText

@Composable
internal fun HomeReportDialogFields(
    reasonDelegate: MutableState<String>,
    errorMsgDelegate: MutableState<String>,
) {
  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    Text(text = tr("Wrong number, overcharging, didn't come\u2026", "\u09ad\u09c1\u09b2 \u09a8\u09ae\u09cd\u09ac\u09b0, \u09ac\u09c7\u09b6\u09bf \u099f\u09be\u0995\u09be \u099a\u09be\u0993\u09af\u09bc\u09be, \u0986\u09b8\u09c7\u09a8\u09bf\u2026"), style = MaterialTheme.typography.bodyMedium)
    var reason by reasonDelegate
    // Input longer than 300 characters is cut, not rejected, so pasting 350 characters keeps the
    // first 300.
    OutlinedTextField(value = reason, onValueChange = { it: String ->
      reason = it.take(300)
    }, modifier = Modifier.fillMaxWidth(),
        label = {
        Text(text = HomeCareText.reasonLabel())
      },
        minLines = 3)
    // This shows whatever text the submit step stored. Editing the reason does not clear it.
    val errorMsg by errorMsgDelegate
    ErrorText(errorMsg)
  }
}
