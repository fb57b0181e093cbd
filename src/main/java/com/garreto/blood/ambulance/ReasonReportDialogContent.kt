/*
 * Builds a report dialog around three pieces of remembered state: the reason text, a busy flag and
 * an error message. ReasonReportDialog creates them and hands them to FormDialog, with
 * ReasonReportDialogContent as the body and ReasonSubmitButton for submitting. Typed text passes
 * through reasonReportTextChanged, which caps it at 300 characters before storing it.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.TextButton

@Composable
private fun ReasonReportDialogContent(hint: String?, reason: MutableState<String>, errorMsg: MutableState<String?>) {
  Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
    Text(
      hint ?: tr("Wrong number, overcharging, didn't come…", "ভুল নম্বর, বেশি টাকা চাও\u09af\u09bc\u09be, আসেনি…"),
      style = MaterialTheme.typography.bodyMedium,
    )
    OutlinedTextField(
      value = reason.value,
      onValueChange = remember { { it: String -> reasonReportTextChanged(reason, it) } },
      modifier = Modifier.fillMaxWidth(),
      minLines = 3,
      label = { Text(tr("Reason", "কারণ")) },
    )
    // The same errorMsg state is also handed to ReasonSubmitButton in ReasonReportDialog.
    ErrorText(errorMsg.value)
  }
}

// Keeps the typed reason at most 300 characters long.
private fun reasonReportTextChanged(state: MutableState<String>, it: String) { state.value = it.take(300) }

/** Asks why something is reported; [onSubmit] gets the trimmed reason, and a failure stays in the dialog. */
@Composable
fun ReasonReportDialog(onDismiss: () -> Unit, onSubmit: suspend (String) -> Unit, hint: String? = null) {
  // This scope is cancelled when the dialog leaves composition, so work launched in it does not
  // outlive the dialog.
  val scope = rememberCoroutineScope()
  val reason = remember { mutableStateOf("") }
  val busy = remember { mutableStateOf(false) }
  val errorMsg = remember { mutableStateOf<String?>(null) }
  // While busy is true, the dismiss request is ignored and Cancel is disabled, so the dialog
  // cannot be closed during a submit.
  FormDialog(
    tr("Report", "রিপোর্ট"),
    { if (!busy.value) onDismiss() },
    { ReasonReportDialogContent(hint, reason, errorMsg) },
    { ReasonSubmitButton(scope, onSubmit, busy, reason, errorMsg) },
    { TextButton(onClick = onDismiss, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) } },
  )
}
