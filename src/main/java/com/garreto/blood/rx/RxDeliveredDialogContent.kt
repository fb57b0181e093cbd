/*
 * Renders the body of the pharmacy "delivered" dialog for one order and starts the delivery save.
 * Every piece of state is hoisted: the caller passes MutableState holders plus values it derives
 * from them (inv, feeV, toPay, ready, pay, freeNow, feeBad). Edits written back through those
 * holders recompose the caller, which then recomputes the derived values. With a receipt, the body
 * shows the prior invoice read-only. Without one, it shows editable sale lines and a delivery
 * charge. Submitting sets busy, then hands the same holders to rxDeliveredDeliver inside the given
 * scope.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.addItemLabel
import com.garreto.blood.core.cancelVerb
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.tryAgainLabel
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.invoice.InvFee
import com.garreto.blood.invoice.InvLine
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.InvoiceMath
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.invoice.MoneyField
import com.garreto.blood.invoice.PaidNowFields
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.sale.CounterSale
import com.garreto.blood.shop.sale.PosItemPicker
import com.garreto.blood.shop.sale.PosLine
import com.garreto.blood.shop.sale.PosLineRow
import com.garreto.blood.shop.sale.ShopItemLite
import com.garreto.blood.work.PrimaryAction
import com.garreto.blood.work.testTagsAsIds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun RxDeliveredDialogContent(
    order: PharmOrder,
    onDismiss: () -> Unit,
    busyState: MutableState<Boolean>,
    hasReceipt: Boolean,
    freeNow: Boolean,
    scheme: ColorScheme,
    feeBad: Boolean,
    inv: List<InvLine>?,
    feeV: Double?,
    toPay: Double,
    ready: Boolean,
    priorState: MutableState<Invoice?>,
    priorErrorState: MutableState<String?>,
    triesState: MutableState<Int>,
    itemsState: MutableState<List<ShopItemLite>?>,
    linesState: MutableState<List<PosLine>>,
    feeState: MutableState<String>,
    paidState: MutableState<String>,
    methodState: MutableState<String>,
    refState: MutableState<String>,
    errorMsgState: MutableState<String?>,
    pay: Double?,
    scope: CoroutineScope,
    fees: List<InvFee>,
    onDone: (String?) -> Unit,
) {
    // The val delegates are only read here. The var delegates assign to the caller's holder, so
    // each assignment is seen wherever that holder is observed.
    val busy by busyState
    val prior by priorState
    val priorError by priorErrorState
    var tries by triesState
    val items by itemsState
    var lines by linesState
    var fee by feeState
    var paid by paidState
    var method by methodState
    var ref by refState
    val errorMsg by errorMsgState

    // Leaving is not allowed while the delivery is being saved.
    fun closeBack() {
        // Both the top bar's back action and the Cancel button go through this guard.
        if (!busy) onDismiss()
    }
    // The list returned by CounterSale.add replaces the current lines, whatever that helper does
    // about existing lines.
    fun addSaleByName(name: String) { lines = CounterSale.add(lines, CounterSale.newLine(name)) }
    // Copies the list before changing it, so the assignment stores a new list instance rather than
    // changing the old one in place. The index is the position captured when the row was composed.
    fun replaceLine(index: Int, line: PosLine) { lines = lines.toMutableList().also { it[index] = line } }
    fun removeLine(index: Int) { lines = lines.toMutableList().also { it.removeAt(index) } }
    // Appends a new PosLine by building a new list with +, so the state holder receives a
    // different list.
    fun addBlankLine() { lines = lines + PosLine(null, "", "1", "", "") }

    fun submit() {
        // This is the same condition that disables the submit button below. A click that gets
        // through while the UI is stale still does nothing when busy, not ready, or pay equals
        // -1.0.
        if (busy || !ready || pay == -1.0) return
        // Set before the launch, so a second click before the save starts launches nothing.
        busyState.value = true
        // The holders for busy, errorMsg, method and ref are passed rather than their current
        // values. This lets rxDeliveredDeliver change the very state this screen reads.
        scope.launch {
            rxDeliveredDeliver(
                toPay = toPay,
                pay = pay,
                busy = busyState,
                errorMsg = errorMsgState,
                method = methodState,
                ref = refState,
                order = order,
                hasReceipt = hasReceipt,
                inv = inv,
                fees = fees,
                onDone = onDone,
            )
        }
    }

    // The body column takes weight(1f), so it scrolls inside the remaining height. The action row
    // stays pinned below it.
    Column(
        Modifier.fillMaxSize().testTagsAsIds(),
        horizontalAlignment = Alignment.Start,
    ) {
        // The title falls back to the word "customer" when patientName is blank.
        BackTopBar(
            tr("Delivered \u2014 ", "\u09aa\u09cc\u0981\u099b\u09c7 \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09bf \u2014 ") +
                order.patientName.ifBlank { tr("customer", "\u0995\u09cd\u09b0\u09c7\u09a4\u09be") },
            ::closeBack,
        )
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            if (order.address.isNotBlank()) IconLine(R.drawable.ic_location_on, order.address)
            if (order.price.isNotBlank()) {
                IconLine(R.drawable.ic_payments,
                    tr("Price you gave: ", "\u0986\u09aa\u09a8\u09be\u09b0 \u09ac\u09b2\u09be \u09a6\u09be\u09ae: ") + order.price,
                )
            }

            // With a receipt, the lines and fee cannot be edited. Only the prior invoice and its
            // totals are shown.
            if (hasReceipt) {
                SmallNote(RxDeliver.fromReceiptNote())
                val p = prior
                // This when has no else branch. While prior and priorError are both null, nothing
                // is shown under the note.
                when {
                    p != null -> {
                        p.lines.forEach {
                            DeliverSum(it.name + " × " + InvoiceText.qty(it.qty, isBangla()), PharmacyBooks.taka(it.amount))
                        }
                        p.fees.forEach { DeliverSum(it.label, PharmacyBooks.taka(it.amount)) }
                        HorizontalDivider()
                        DeliverSum(tr("Total", "\u09ae\u09cb\u099f"), PharmacyBooks.taka(p.total))
                        // Any paid amount at or below 0.004 counts as nothing paid. For example,
                        // 0.003 shows no "Paid before" row, while 50.0 shows one.
                        if (p.paid > 0.004) {
                            DeliverSum(tr("Paid before", "\u0986\u0997\u09c7 \u09aa\u09be\u0993\u09af\u09bc\u09be"),
                                PharmacyBooks.taka(p.paid))
                        }
                        DeliverSum(tr("To pay", "\u09a6\u09bf\u09a4\u09c7 \u09b9\u09ac\u09c7"), PharmacyBooks.taka(p.due),
                            true, "deliver_total")
                    }
                    priorError != null -> {
                        ErrorText(priorError)
                        // The retry only increments triesState. Nothing in this function reloads
                        // the prior invoice.
                        TextButton(
                            onClick = { tries++ },
                            modifier = Modifier.heightIn(min = 48.dp),
                        ) { Text(tryAgainLabel()) }
                    }
                }
            } else {
                SmallNote(RxDeliver.note())
                // Copied into a local so the smart cast to non-null holds. While items is null,
                // the picker is not shown.
                val list = items
                if (list != null) {
                    PosItemPicker(
                        list,
                        { lines = CounterSale.add(lines, CounterSale.lineOf(it)) },
                        { addSaleByName(it) },
                        "deliver",
                    )
                }
                // A divider goes above every row. Editing or removing a row uses the index i from
                // this pass.
                lines.forEachIndexed { i, line ->
                    HorizontalDivider()
                    PosLineRow(line, { replaceLine(i, it) }, { removeLine(i) }, false, "deliver")
                }
                TextButton(
                    onClick = ::addBlankLine,
                    modifier = Modifier.heightIn(min = 48.dp).testTag("deliver_add_line"),
                ) { Text(addItemLabel()) }
                // The !! means the caller may pass freeNow as true only when
                // order.freeDeliveryOver is non-null. Otherwise this throws.
                if (freeNow) {
                    Text(
                        DeliveryText.freeNow(order.freeDeliveryOver!!),
                        modifier = Modifier.testTag("deliver_free"),
                        color = scheme.primary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    // The raw text is kept in fee. feeBad only marks the field as bad and does not
                    // block typing.
                    MoneyField(fee, { fee = it },
                        tr("Delivery charge", "\u09a1\u09c7\u09b2\u09bf\u09ad\u09be\u09b0\u09bf \u099a\u09be\u09b0\u09cd\u099c"),
                        Modifier.testTag("deliver_fee"), feeBad)
                }
                // A summary appears only for a non-empty inv. The "Delivery charge" row appears
                // only when feeV is non-null. "To pay" shows the caller's toPay, not a sum
                // computed here.
                if (!inv.isNullOrEmpty()) {
                    HorizontalDivider()
                    DeliverSum(tr("Medicines", "\u0993\u09b7\u09c1\u09a7"), PharmacyBooks.taka(InvoiceMath.subtotal(inv)))
                    feeV?.let {
                        DeliverSum(tr("Delivery charge", "\u09a1\u09c7\u09b2\u09bf\u09ad\u09be\u09b0\u09bf \u099a\u09be\u09b0\u09cd\u099c"),
                            PharmacyBooks.taka(it))
                    }
                    DeliverSum(tr("To pay", "\u09a6\u09bf\u09a4\u09c7 \u09b9\u09ac\u09c7"), PharmacyBooks.taka(toPay),
                        true, "deliver_total")
                }
                // Lines with a null inv get this hint, which says every line needs a name,
                // quantity and price. An empty inv gets neither this hint nor the summary.
                if (lines.isNotEmpty() && inv == null) {
                    Text(
                        tr("Write the name, quantity and price of every line.",
                            "\u09aa\u09cd\u09b0\u09a4\u09bf\u099f\u09be \u09b2\u09be\u0987\u09a8\u09c7\u09b0 \u09a8\u09be\u09ae, \u0995\u09af\u09bc\u099f\u09be \u0986\u09b0 \u09a6\u09be\u09ae \u09b2\u09bf\u0996\u09c1\u09a8\u0964"),
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.error,
                    )
                }
            }

            // The pay-at-door fields are hidden when the order isn't ready or the amount due is
            // 0.004 or less. For example, a fully prepaid order with a due of 0.0 gets no payment
            // fields.
            if (ready && toPay > 0.004) {
                HorizontalDivider()
                Text(RxDeliver.paidAtDoor(), style = MaterialTheme.typography.labelLarge)
                PaidNowFields(
                    toPay,
                    paid,
                    { paid = it },
                    method,
                    { method = it },
                    ref,
                    { ref = it },
                )
            }

            // errorMsg may be null here. ErrorText receives it as it is.
            ErrorText(errorMsg)
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel is disabled while busy, which matches the guard in closeBack.
            TextButton(onClick = ::closeBack, enabled = !busy) { Text(cancelVerb()) }
            // Busy and enabled are passed separately. enabled repeats submit's own checks for
            // ready and pay != -1.0, so the button and the handler agree.
            PrimaryAction(
                tr("Delivered \u2014 give receipt",
                    "\u09aa\u09cc\u0981\u099b\u09c7\u099b\u09c7 \u2014 \u09b0\u09b8\u09bf\u09a6 \u09a6\u09bf\u09a8"),
                R.drawable.ic_check_circle,
                ::submit,
                Modifier.testTag("rx_delivered_submit"),
                busy,
                ready && pay != -1.0,
            )
        }
    }
}
