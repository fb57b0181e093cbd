/*
 * Shows a rating dialog that keeps the stars, comment, busy flag and error message in remembered
 * state and passes them to StarRatingSubmitButton. The button launches onSubmit in the dialog's
 * coroutine scope. While busy is true, submit, cancel and outside dismissal are all blocked. A
 * failed submit writes its userText into errorMsg for StarRatingDialogContent, and the button
 * itself never calls onDismiss.
 */
package com.garreto.blood.ambulance

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

internal class StarRatingSubmitButton(
    private val scope: CoroutineScope,
    private val onSubmit: suspend (Int, String) -> Unit,
    private val busy: MutableState<Boolean>,
    private val stars: MutableIntState,
    private val comment: MutableState<String>,
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        // Submit needs at least one star and no call in flight, so a second tap during a submit
        // does nothing.
        TextButton(enabled = !busy.value && stars.intValue > 0,
                onClick = {scope.launch {
                        // Busy is set before the suspend call, so the dialog stays locked for the
                        // whole submit.
                        busy.value = true
                        val result = try {
                            // The comment is trimmed, so a comment of only spaces is sent as an
                            // empty string.
                            onSubmit(stars.intValue, comment.value.trim())
                            Result.success(Unit)
                        } catch (e: Throwable) {
                            // Plain cancellation ends the coroutine; a timeout counts as a failed submit.
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            Result.failure(e)
                        }
                        result.exceptionOrNull()?.let { errorMsg.value = it.userText() }
                        // Busy is cleared after both success and failure, which enables the
                        // buttons again for a retry.
                        busy.value = false}
                },
                content = {ButtonContent(busy.value, tr("Submit", "জমা দিন"))})
    }
}

/** Stars and an optional comment under [title]; [onSubmit] runs on the submit tap, and a failure
 *  shows in the dialog. [extra] sits below the comment. */
@Composable
fun StarRatingDialog(title: String, onDismiss: () -> Unit, extra: (@Composable () -> Unit)?, onSubmit: suspend (Int, String) -> Unit) {
    // The scope is tied to the dialog's composition, so removing the dialog cancels a submit that
    // is still running.
    val scope = rememberCoroutineScope()
    val stars = remember { mutableIntStateOf(0) }
    val comment = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        confirmButton = { StarRatingSubmitButton(scope, onSubmit, busy, stars, comment, errorMsg)() },
        dismissButton = { TextButton(onDismiss, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) } },
        title = { Text(title) },
        text = { StarRatingDialogContent(stars, comment, errorMsg, extra) },
    )
}
