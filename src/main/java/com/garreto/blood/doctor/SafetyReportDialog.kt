package com.garreto.blood.doctor

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.garreto.blood.core.cancelVerb
import com.garreto.blood.core.ui.TextButton

/** The home-care safety report: the phone and what happened go out as one support ticket. */
@Composable
fun SafetyReportDialog(onDismiss: () -> Unit, onSent: () -> Unit) {
    val scope = rememberCoroutineScope()
    val phone = remember { mutableStateOf("") }
    val text = remember { mutableStateOf("") }
    val errorMsg = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val body = listOf(phone.value, text.value.trim()).filter { it.isNotBlank() }.joinToString("\n")
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { SafetyReportSendButton(scope, body, onSent, busy, text, errorMsg) },
        dismissButton = { TextButton(onDismiss) { Text(cancelVerb()) } },
        title = { Text(HomeCareText.safetyButton()) },
        text = { SafetyReportDialogContent(phone, text, errorMsg) },
    )
}
