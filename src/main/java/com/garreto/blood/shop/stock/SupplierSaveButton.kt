/*
 * Draws a Save button that launches a coroutine to persist the edited supplier through
 * ShopSuppliers.save. It copies the start supplier with the current name, phone, address and note.
 * While the save runs it marks the shared busy state and clears the old error. Afterwards it
 * either calls onSaved or stores a user-readable error. The button is enabled only when not busy
 * and the name has non-whitespace text, so "  " keeps it disabled.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
internal fun SupplierSaveButton(
    scope: CoroutineScope,
    start: Supplier,
    onSaved: () -> Unit,
    busyState: MutableState<Boolean>,
    nameState: MutableState<String>,
    errorMsgState: MutableState<String?>,
    phoneState: MutableState<String>,
    addressState: MutableState<String>,
    noteState: MutableState<String>,
) {
    var busy by busyState
    val nameValue by nameState
    var errorMsg by errorMsgState
    val phoneValue by phoneState
    val addressValue by addressState
    val noteValue by noteState
    TextButton(
        onClick = {
            scope.launch {
                // Setting busy first disables the button through `enabled` and lets ButtonContent
                // show the in-progress look.
                busy = true
                // Clears any message left from a previous failed attempt.
                errorMsg = null
                val result = try {
                    // copy keeps every field of start other than the four edited ones.
                    Result.success(
                        ShopSuppliers.save(
                            start.copy(
                                name = nameValue,
                                phone = phoneValue,
                                address = addressValue,
                                note = noteValue,
                            ),
                        ),
                    )
                } catch (e: Throwable) {
                    // Real cancellation propagates; timeouts are reported like any other failure.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    // TimeoutCancellationException is a subclass of CancellationException, so it
                    // must be excluded explicitly to be reported instead of rethrown.
                    Result.failure(e)
                }
                result.onSuccess { onSaved() }
                // userText turns the exception into the message the fields content shows.
                result.exceptionOrNull()?.let { errorMsg = userText(it) }
                // Runs after both outcomes, re-enabling the button so a failed save can be
                // retried.
                busy = false
            }
        },
        enabled = !busy && nameValue.isNotBlank(),
        modifier = Modifier.testTag("supplier_save"),
    ) {
        ButtonContent(busy = busy, label = tr("Save", "সেভ করুন"))
    }
}
