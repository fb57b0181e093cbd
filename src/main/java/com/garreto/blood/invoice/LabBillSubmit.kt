/*
 * Runs one invoice submission: it sets busy and clears any earlier error, then calls
 * InvoiceApi.labBill with the order id (null when there is no order) and the current form values.
 * On success it clears the saved draft for draftCtx, dismisses, and passes the invoice to
 * InvoiceNav; on failure it shows a user-facing error text. Busy is reset after either outcome.
 */
package com.garreto.blood.invoice

import com.garreto.blood.core.userText
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

/**
 * Submit handler for [LabBillDialog]'s "Give receipt" button: marks the dialog busy, issues the invoice,
 * and on success clears the draft, dismisses, and hands the invoice to [InvoiceNav].
 */
internal class LabBillSubmit(
        private val busy: androidx.compose.runtime.MutableState<Boolean>,
        private val errorMsg: androidx.compose.runtime.MutableState<String?>,
        private val order: com.garreto.blood.rx.LabOrder?,
        private val lines: List<com.garreto.blood.invoice.InvLine>,
        private val fees: List<com.garreto.blood.invoice.InvFee>,
        private val discV: Double,
        private val pay: Double?,
        private val name: androidx.compose.runtime.MutableState<String>,
        private val phone: androidx.compose.runtime.MutableState<String>,
        private val method: androidx.compose.runtime.MutableState<String>,
        private val ref: androidx.compose.runtime.MutableState<String>,
        private val draftCtx: String,
        private val onDismiss: () -> Unit
) {
    suspend fun submit() {
        busy.value = true
        // Clearing first keeps an earlier failure message from lingering while this attempt runs.
        errorMsg.value = null
        // Cancellation is passed on, except for timeouts, which are shown as errors.
        val result =
                try {
                    Result.success(
                            InvoiceApi.labBill(
                                    order?.id,
                                    lines,
                                    name.value,
                                    phone.value,
                                    fees,
                                    discV,
                                    pay,
                                    method.value,
                                    ref.value
                            )
                    )
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    // Any other failure, including a timeout, becomes a failed Result, so the
                    // error reaches the UI instead of ending the coroutine with an exception.
                    Result.failure(e)
                }
        result
                .onSuccess { invoice ->
                    com.garreto.blood.core.data.Drafts.clear("lab_bill", draftCtx)
                    onDismiss()
                    InvoiceNav.issued(invoice)
                }
                .onFailure { errorMsg.value = it.userText() }
        // Runs after both the success and failure paths; a rethrown cancellation leaves the method
        // before reaching this line.
        busy.value = false
    }
}
