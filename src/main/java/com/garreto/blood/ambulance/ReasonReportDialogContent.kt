package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText

@Composable
private fun ReasonReportDialogContent(hint: String?, reason: MutableState<String>, errorMsg: MutableState<String?>) {
  Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
    // A null hint falls back to the built-in bilingual example text.
    Text(
      hint ?: tr("Wrong number, overcharging, didn't come…", "ভুল নম্বর, বেশি টাকা চাও\u09af\u09bc\u09be, আসেনি…"),
      style = MaterialTheme.typography.bodyMedium,
    )
    OutlinedTextField(
      value = reason.value,
      onValueChange = remember { { it: String -> reasonReportTextChanged(reason, it) } },
      modifier = Modifier.fillMaxWidth(),
      minLines = 3,
      label = { ReasonReportReasonLabel() },
    )
    ErrorText(errorMsg.value)
  }
}

// Keeps the typed reason at most 300 characters long.
private fun reasonReportTextChanged(state: MutableState<String>, it: String) { state.value = it.take(300) }
