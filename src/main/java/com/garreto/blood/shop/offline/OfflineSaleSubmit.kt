/*
 * Turns the sale form's drafts into an approved offline sale through recordApproved, then updates
 * the shared Compose state from the result. On success it clears the form, resets the method to
 * cash and opens any receipt. On failure it shows the error text and may correct one line's
 * available amount.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException

// Records the current cart as an approved offline sale, then resets the form
// or reports the failure.
internal suspend fun submitOfflineSale(
    discV: Double,
    payV: Double?,
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    lines: MutableState<List<SaleDraft>>,
    prices: List<Double?>,
    cname: MutableState<String>,
    cphone: MutableState<String>,
    disc: MutableState<String>,
    paid: MutableState<String>,
    method: MutableState<String>,
    ref: MutableState<String>,
    store: OfflineStore
) {
        busy.value = true
        // Clearing the error first means a retry never shows a stale message.
        err.value = null
        // capture per-line pack and expiry override too
        val sl = lines.value.mapIndexed { i, l ->
            OffSaleLine(
                l.itemId, l.name, l.qty, prices[i] ?: 0.0,
                unit = l.unit, mode = l.mode,
                pack = if (l.itemId != null) l.pack else "", expiredOk = l.expiredOk
            )
        }
        // Each null price was recorded as 0.0, and lines with no itemId carry an empty pack.
        // runCatching also catches CancellationException, which the failure branch rethrows.
        val r = runCatching {
            // The amount paid is passed as null whenever the paid field is blank, whatever payV
            // holds.
            recordApproved(
                store,
                OffOp.Sale(
                    sl, cname.value, cphone.value, discV,
                    if (paid.value.isBlank()) null else payV,
                    method.value, ref.value
                )
            )
        }
        if (r.isSuccess) {
            // The receipt may be null, and then nothing is opened.
            val recv = r.getOrThrow().receipt
            lines.value = emptyList()
            disc.value = ""
            paid.value = ""
            cname.value = ""
            cphone.value = ""
            ref.value = ""
            method.value = "cash"
            // Open the receipt of the recorded sale, if there is one.
            recv?.let { OfflineNav.open(store, it) }
        }
        r.onFailure { e ->
            if (e is CancellationException) {
                busy.value = false
                throw e
            }
            err.value = e.userText()
            // A stock error carries the current on-hand amount; refresh that
            // line's available quantity so the limit shown matches it.
            if (e is OffStockError && e.line in lines.value.indices) {
                // The list is copied and reassigned rather than changed in place, so the state
                // change is observed. An index outside the current lines is ignored.
                val mv = lines.value.toMutableList()
                mv[e.line] = mv[e.line].copy(stock = e.available)
                lines.value = mv
            }
        }
        busy.value = false
}

/** The sale panel's bill as an offline sale: recorded (asking for an approval where the signer
 *  needs one), then its receipt opens. A refusal is thrown for the panel to show. */
internal suspend fun OfflineStore.addSale(
    drafts: List<SaleDraft>, rates: List<Double?>, note: String, phone: String,
    discount: Double, paid: Double?, payMode: String, payRef: String,
) {
    val lines = drafts.mapIndexed { i, l ->
        OffSaleLine(l.itemId, l.name, l.qty, rates[i] ?: 0.0, unit = l.unit, mode = l.mode,
            pack = if (l.itemId != null) l.pack else "", expiredOk = l.expiredOk)
    }
    val op = OffOp.Sale(lines, customerName = note, customerPhone = phone, disc = discount, paid = paid, method = payMode, ref = payRef)
    recordApproved(this, op).receipt?.let { OfflineNav.open(this, it) }
}
