/*
 * Turns the lab bill form state into a LabBill operation and records it through recordApproved on
 * the store. On success it resets the form and opens the receipt; on failure it shows
 * user-readable error text. busy is raised before any work and lowered at the end, and errorMsg is
 * cleared first so an earlier message does not linger.
 */
package com.garreto.blood.shop.offline

import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

// Records the lab bill; on success clears the form and opens the receipt, on failure shows the error.
suspend fun saveLabBill(discV: kotlin.Double, pay: kotlin.Double?, busy: androidx.compose.runtime.MutableState<kotlin.Boolean>, errorMsg: androidx.compose.runtime.MutableState<kotlin.String?>, home: androidx.compose.runtime.MutableState<kotlin.Boolean>, prices: androidx.compose.runtime.MutableState<com.garreto.blood.shop.offline.OffLabPrices?>, tests: androidx.compose.runtime.MutableState<kotlin.collections.List<com.garreto.blood.shop.offline.BillDraft>>, parsed: kotlin.collections.List<kotlin.Double?>, name: androidx.compose.runtime.MutableState<kotlin.String>, phone: androidx.compose.runtime.MutableState<kotlin.String>, paid: androidx.compose.runtime.MutableState<kotlin.String>, method: androidx.compose.runtime.MutableState<kotlin.String>, ref: androidx.compose.runtime.MutableState<kotlin.String>, store: com.garreto.blood.shop.offline.OfflineStore, disc: androidx.compose.runtime.MutableState<kotlin.String>): kotlin.Unit {
    busy.value = true
    errorMsg.value = null
    // Missing prices count as a zero home fee, which then adds no fee line.
    val hf = prices.value?.homeFee ?: 0.0
    // Tests and parsed prices are paired by index, so parsed must be at least as long as tests. An
    // unparsed price is billed as 0.0: tests [A, B] with parsed [120.0, null] gives lines priced
    // 120.0 and 0.0. paid is null whenever the typed text is blank, even if pay holds a number.
    val op = com.garreto.blood.shop.offline.OffOp.LabBill(
        lines = tests.value.mapIndexed { i, b ->
            com.garreto.blood.shop.offline.OffBillLine(
                name = b.name,
                price = parsed[i] ?: 0.0,
                code = b.code,
            )
        },
        customerName = name.value,
        customerPhone = phone.value,
        fees = if (home.value && hf > 0)
            listOf(com.garreto.blood.invoice.InvFee(tr("Home collection", "বাসা থেকে নমুনা"), hf))
        else emptyList(),
        disc = discV,
        paid = if (paid.value.isBlank()) null else pay,
        method = method.value,
        ref = ref.value
    )
    val result = try {
        Result.success(recordApproved(store, op))
    } catch (e: Throwable) {
        // Timeouts become a failure; any other cancellation propagates.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess {
            // The form is cleared only after the record succeeds, so a failed save keeps
            // everything the user entered for a retry.
            tests.value = emptyList()
            name.value = ""
            phone.value = ""
            disc.value = ""
            paid.value = ""
            ref.value = ""
            home.value = false
            // Unlike the text fields, which become empty, the payment method goes back to "cash".
            method.value = "cash"
            // A receipt is opened only when the recorded result carries one.
            it.receipt?.let { r -> com.garreto.blood.shop.offline.OfflineNav.open(store, r) }
        }
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it else errorMsg.value = userText(it) }
    busy.value = false
}
