/*
 * Cancels a prescription in two steps inside a FormDialog. The first step picks a reason from
 * RxCancel.REASONS and takes a note, and Continue is enabled only when RxCancel.noteOk accepts the
 * pair. The second step shows a summary and runs the suspending send on the composition's
 * coroutine scope, which calls onDone on success or shows error text. Reason, note and confirm use
 * rememberSaveable and so survive recreation, while busy and error use plain remember and start
 * fresh.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Two steps: reason first, then a short confirm. Can't be undone. The reason and free note
 * are sent along and only the patient sees them; pharmacy and QR still see just “cancelled”. */
@Composable
fun RxCancelDialog(
    rxId: String,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
    send: suspend (id: String, reason: String, note: String?) -> Unit = { id, r, n -> RxApi.cancel(id, r, n) }
) {
    // Stays null until a reason row is tapped; the confirm button's handler returns early if it is
    // still null.
    var reason by rememberSaveable { mutableStateOf<String?>(null) }
    var note by rememberSaveable { mutableStateOf("") }
    var confirm by rememberSaveable { mutableStateOf(false) }
    // True while send runs; it disables the confirm and Back buttons and makes the dialog's
    // dismiss callback do nothing.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Recomputed on every recomposition, so Continue turns on or off as the reason or note
    // changes.
    val ok = RxCancel.noteOk(reason, note)
    val other = reason == "other"
    val len = note.trim().length
    // The error only shows once something has been typed, so an empty note for "other" shows the
    // counter instead; for example "  a " trims to length 1 and is flagged.
    val short = other && note.isNotEmpty() && len < 3
    val title = tr("Cancel this prescription?", "প্রেসক্রিপশনটা বাতিল করবেন?")
    // Dismissing from outside the dialog is ignored while busy, so the send can't be orphaned by
    // closing mid-request.
    FormDialog(
        title = title,
        onDismiss = { if (!busy) onDismiss() },
        content = {
            Column(Modifier.testTag("rx-cancel-dialog"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (!confirm) {
                    Text(tr("Pharmacies will see it as cancelled. You can write a new one.", "ফার্মেসি যাচাই করলে বাতিল দেখাবে। চাইলে নতুন করে লিখতে পারেন।"), style = MaterialTheme.typography.bodyMedium)
                    Text(tr("Why are you cancelling?", "কেন বাতিল করছেন?"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
                    Column(Modifier.selectableGroup()) {
                        // The whole row is the click target, with a 48dp minimum height, and the
                        // RadioButton gets a null onClick so the row alone handles taps.
                        for (r in RxCancel.REASONS) {
                            Row(
                                Modifier.fillMaxWidth()
                                    .heightIn(min = 48.dp)
                                    .selectable(selected = reason == r, onClick = { reason = r }, role = Role.RadioButton)
                                    .testTag("rx-cancel-$r"),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                RadioButton(selected = reason == r, onClick = null)
                                // A null from reasonText renders as an empty label rather than
                                // failing.
                                Text(RxCancel.reasonText(r) ?: "", Modifier.padding(start = 12.dp), style = MaterialTheme.typography.bodyLarge)
                            }
                        }
                    }
                    // Edits that would pass 200 characters are dropped whole, not cut, so pasting
                    // 250 characters leaves the note unchanged; the counter shows the trimmed
                    // length, so "ab " reads 2/200.
                    OutlinedTextField(
                        value = note,
                        onValueChange = { if (it.length <= 200) note = it },
                        label = { Text(if (other) tr("Write the reason (3–200 characters)", "কারণটা লিখুন (৩–২০০ অক্ষর)") else tr("Note (optional)", "নোট (ঐচ্ছিক)")) },
                        supportingText = { Text(if (short) tr("At least 3 characters", "অন্তত ৩ অক্ষর") else "${num(len)}/${num(200)}") },
                        isError = short,
                        modifier = Modifier.fillMaxWidth().testTag("rx-cancel-note"),
                        minLines = 2,
                        maxLines = 5
                    )
                    Text(tr("The patient will see the reason and the note. Pharmacies and the QR check only see “cancelled”.", "রোগী কারণ আর নোট দেখবেন। ফার্মেসি আর QR যাচাইয়ে শুধু “বাতিল” দেখাবে।"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                } else {
                    Column(
                        Modifier.fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surfaceContainerHighest, RoundedCornerShape(10.dp))
                            .padding(12.dp)
                            .testTag("rx-cancel-summary"),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(tr("Reason", "কারণ"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                        Text(RxCancel.reasonText(reason) ?: "", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                        // A blank note is hidden and a shown note is trimmed, matching what send
                        // receives.
                        if (note.isNotBlank()) Text(note.trim(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    }
                    Text(tr("It can't be undone. The patient, the pharmacy and the lab will be told. The reason stays in the app.", "এটা আর ফেরানো যাবে না। রোগী, ফার্মেসি আর ল্যাব খবর পাবেন। কারণ শুধু অ্যাপে দেখা যাবে।"), style = MaterialTheme.typography.bodyMedium)
                }
                // Sits outside the step branch, so a failure message stays visible on either step
                // until it is cleared.
                ErrorText(error)
            }
        },
        confirmButton = {
            if (!confirm) {
                // Clears any earlier failure text when moving on to the confirm step.
                TextButton(
                    onClick = { error = null; confirm = true },
                    enabled = ok,
                    modifier = Modifier.testTag("rx-cancel-next")
                ) { Text(tr("Continue", "এগোন")) }
            } else {
                // Enabled only while no send is running; the reason is captured once before the
                // coroutine starts.
                TextButton(
                    onClick = {
                        val r = reason ?: return@TextButton
                        if (busy) return@TextButton
                        busy = true
                        scope.launch {
                            error = null
                            // Timeouts count as failures; any other cancellation is passed on
                            val result = try { send(rxId, r, note.trim().ifEmpty { null }); Result.success(Unit) } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e; Result.failure(e) }
                            // onDone runs before busy is reset, so the caller can close the dialog
                            // while the button is still disabled.
                            result.onSuccess { onDone() }
                            // A failure keeps the dialog on the confirm step and shows the
                            // userText of the exception.
                            result.exceptionOrNull()?.let { error = it.userText() }
                            busy = false
                        }
                    },
                    enabled = !busy,
                    modifier = Modifier.testTag("rx-cancel-confirm")
                ) { Text(tr("Yes, cancel it", "হ্যাঁ, বাতিল করুন")) }
            }
        },
        dismissButton = {
            if (!confirm) TextButton(onClick = onDismiss) { Text(tr("Close", "বন্ধ")) }
            else TextButton(onClick = { confirm = false }, enabled = !busy) { Text(tr("Back", "ফিরে যান")) }
        }
    )
}
