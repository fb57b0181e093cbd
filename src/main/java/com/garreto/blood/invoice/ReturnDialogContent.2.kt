package com.garreto.blood.invoice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Save button of the return dialog: sends the ticked lines to the server,
 * hands the updated invoice to [onDone] or shows the error.
 */
@Composable
internal fun ReturnDialogContent(
    rows: List<Triple<*, *, *>>,
    any: Boolean,
    scope: CoroutineScope,
    inv: Invoice,
    onDone: (Invoice) -> Unit,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    qty: SnapshotStateMap<String, Int>,
    noRestock: SnapshotStateMap<String, Boolean>,
    note: MutableState<String>,
    money: Double,
    credit: Double,
) {
    if (rows.isNotEmpty()) {
        // Disabled while a request runs, so a second tap can't send the return twice, and while
        // nothing is ticked.
        val canSave = !busy.value && any
        TextButton(
            onClick = {
                scope.launch {
                    busy.value = true
                    // Clears the last error so it doesn't stay on screen during a retry.
                    errorMsg.value = null
                    // Cancellation propagates; a timeout is reported like any other failure.
                    val result = try {
                        // qty.toMap() copies the quantities at send time; only lines marked
                        // no-restock are sent as keys.
                        Result.success(
                            InvoiceApi.returnLines(
                                inv.id,
                                qty.toMap(),
                                note.value,
                                noRestock.filterValues { it }.keys,
                            )
                        )
                    } catch (e: Throwable) {
                        // TimeoutCancellationException is itself a CancellationException, so it
                        // needs the second check or a timeout would be rethrown and never shown.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    result.onSuccess { onDone(it) }
                    result.onFailure { errorMsg.value = it.userText() }
                    busy.value = false
                }
            },
            modifier = Modifier.testTag("return_save"),
            enabled = canSave,
        ) {
            // Credit only, no cash: the customer takes a voucher; otherwise name the cash given back.
            val label = if (money <= 0.004 && credit > 0.004) {
                // The 0.004 bound lets floating-point leftovers near zero count as zero.
                ReturnText.take()
            } else {
                ReturnText.give(InvoiceText.money(money, isBangla()))
            }
            ButtonContent(busy = busy.value, label = label)
        }
    }
}
