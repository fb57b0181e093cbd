/*
 * Shows a dialog for adding a managed patient. The field states live here and are handed to
 * RxPatientAddDialogContent for editing, while the confirm button launches submit in the
 * composition's coroutine scope. submit raises busy, which disables the save button and drives its
 * progress label, and then calls RxApi.addPatient. It either passes the returned RxPatient to
 * onAdded or stores a readable message in errorMsg for the dialog body to show.
 */
package com.garreto.blood.rx

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Add a managed patient, then call back with the new row. */
@Composable
fun RxPatientAddDialog(doctorUid: String?, onDismiss: () -> Unit, onAdded: (RxPatient) -> Unit) {
    val name = remember { mutableStateOf("") }
    val age = remember { mutableStateOf("") }
    val inMonths = remember { mutableStateOf(false) }
    val gender = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    // While busy is true, the save button is disabled, so a second tap cannot start a parallel
    // add.
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    suspend fun submit() {
        // The old error is cleared first, so a retry that succeeds leaves no stale message on
        // screen.
        busy.value = true; errorMsg.value = null
        // The raw age digits and the month toggle become separate year and month values before the
        // request.
        val (y, m) = RxAge.parts(age.value, inMonths.value)
        val result = try {
            Result.success(RxApi.addPatient(doctorUid, name.value.trim(), y, m, gender.value, phone.value.trim()))
        } catch (e: Throwable) {
            // Timeouts are shown to the user; any other cancellation propagates.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // This runs only when submit was not cancelled. A rethrown cancellation skips it, so
        // busy.value = false below is then never reached.
        result
            .onSuccess { onAdded(it) }
            .onFailure { errorMsg.value = it.userText() }
        busy.value = false
    }

    // Save stays disabled until there is a non-blank name and a chosen gender; age and phone may
    // be left empty.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr("Add patient", "রোগী যোগ করুন")) },
        text = { RxPatientAddDialogContent(name, age, inMonths, gender, phone, errorMsg) },
        confirmButton = {
            TextButton(
                onClick = { scope.launch { submit() } },
                enabled = !busy.value && name.value.isNotBlank() && gender.value.isNotEmpty(),
            ) { RxPatientAddSaveButtonContent(busy) }
        },
        dismissButton = { OutlinedButton(onClick = onDismiss) { Text(tr("Cancel", "বাতিল")) } },
    )
}
