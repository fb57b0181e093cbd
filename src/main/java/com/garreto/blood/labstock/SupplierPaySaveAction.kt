/*
 * Renders the payment save button. A click runs a coroutine that records the payment through
 * LabStockNet.supplierPay for the given supplier and purchase. busy is set for the duration and
 * err is cleared first. On success onSaved runs; on failure err receives the exception's user
 * text. The amount arrives already parsed, while method and note are read from their states when
 * the click runs.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Save button of the supplier payment form. It is enabled for a positive amount; a click records the
 * payment and shows the error text when it fails.
 */
internal class SupplierPaySaveAction(
    private val amount: Double?,
    private val scope: CoroutineScope,
    private val supplierId: String,
    private val purchaseId: String,
    private val onSaved: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val err: MutableState<String?>,
    private val method: MutableState<String>,
    private val note: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val text = LabStockText.save()
        val b = busy.value
        val d = amount
        // The button is enabled only for a real positive number. For example, null, NaN, 0.0 and
        // -5.0 all disable it, while 0.01 enables it.
        val be = d != null && !d.isNaN() && d > 0
        // The lambda is rebuilt whenever the amount changes, so the launched call uses the amount
        // from the latest composition.
        val lU = remember<() -> Unit>(scope, supplierId, purchaseId, amount, onSaved) {
            {
                scope.launch {
                    // err is cleared here so that the message from an earlier failed attempt does
                    // not remain during a new one.
                    busy.value = true
                    err.value = null
                    val result = try {
                        LabStockNet.supplierPay(supplierId,
                            purchaseId,
                            amount ?: 0.0,
                            method.value,
                            note.value,)
                        Result.success(Unit)
                    } catch (e: Throwable) {
                        // Cancellation of the coroutine is passed on; a timeout is shown as an error.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        // Any other throwable, a timeout included, becomes a failed result instead
                        // of ending the coroutine.
                        Result.failure(e)
                    }
                    // onSaved runs before busy is reset.
                    if (result.isSuccess) onSaved()
                    result.exceptionOrNull()?.let { err.value = it.userText() }
                    // busy is reset after both success and failure.
                    busy.value = false
                }
            }
        }
        SaveButton(
            text,
            b,
            be,
            "stock_pay_save",
            lU,
            )
    }
}
