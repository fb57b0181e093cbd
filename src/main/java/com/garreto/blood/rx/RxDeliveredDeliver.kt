package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.InvFee
import com.garreto.blood.invoice.InvLine
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.invoice.InvoiceNav
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Marks a prescription order delivered, with the payment taken at the door when there was
 * something to pay, and opens the resulting invoice.
 */
internal suspend fun rxDeliveredDeliver(
    toPay: Double,
    pay: Double?,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    method: MutableState<String>,
    ref: MutableState<String>,
    order: PharmOrder,
    hasReceipt: Boolean,
    inv: List<InvLine>?,
    fees: List<InvFee>?,
    onDone: (String?) -> Unit
) {
    // Clears the last error so a retry does not show a stale message.
    busy.value = true; errorMsg.value = null
    // Payments are sent only when more than 0.004 is left to pay; otherwise pay is ignored.
    val paid = if (toPay > 0.004) {
        InvoiceApi.deliveredPayments(pay, method.value, ref.value)
    } else null
    // With a receipt already issued, no lines or fees are sent.
    val sendInv = if (hasReceipt) emptyList() else inv.orEmpty()
    // Fees go as null, not an empty list, once a receipt exists.
    val sendFees = if (hasReceipt) null else fees
    val result = try {
        Result.success(InvoiceApi.rxDelivered(order.id, sendInv, sendFees, paid))
    } catch (e: Throwable) {
        // A timeout is reported like any other failure; a real cancellation goes on up.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // onDone gets the confirmation text only when the call returns null; otherwise it gets null.
    result
        .onSuccess { s ->
            onDone(
                if (s == null) tr(
                    "Marked delivered \u2014 the patient was told",
                    "\u09aa\u09cc\u0981\u099b\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7 \u2014 \u09b0\u09cb\u0997\u09c0\u0995\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7"
                ) else null
            )
            InvoiceNav.issued(s)
        }
        .onFailure { errorMsg.value = it.userText() }
    busy.value = false
}
