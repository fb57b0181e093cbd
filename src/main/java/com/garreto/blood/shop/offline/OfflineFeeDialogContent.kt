/*
 * Renders the fee-entry form of the offline fee dialog from state holders owned by the caller,
 * writing each edit straight back into them. The visit chips and the fee field share the amount
 * state, so picking a visit can replace a fee already typed. The advance lines and the reference
 * field appear only when their inputs call for them. feeOk only marks the fee field as in error;
 * it does not block typing.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.invoice.InvoiceKinds
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.invoice.MoneyField
import com.garreto.blood.invoice.PayMethodChips

/**
 * Body of [OfflineFeeDialog]: visit chips, the fee field, the advance already
 * paid with what is still to take now (never below zero), the payment method
 * and, for anything but cash, a reference.
 */
@Composable
internal fun OfflineFeeDialogContent(
    feeOk: Boolean,
    adv: Double,
    a: Double?,
    chamber: OffChamber,
    visit: MutableState<String>,
    amount: MutableState<String>,
    method: MutableState<String>,
    ref: MutableState<String>,
    errorMsg: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(tr("Visit", "কীসের জন্য"), style = MaterialTheme.typography.labelLarge)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The chips get amount as well as visit so that choosing a visit can prefill the fee.
            OfflineFeeVisitChips(chamber, visit, amount)
        }

        val fee = amount.value
        MoneyField(
            value = fee,
            onChange = { raw -> amount.value = raw },
            label = tr("Fee (৳)", "ফি (৳)"),
            isError = fee.isNotBlank() && !feeOk,
            modifier = Modifier.testTag("offline_fee_amount"),
        )
        // The advance and the amount left to take are both hidden when adv is zero or negative.
        if (adv > 0) {
            Text(
                tr("Advance ", "অগ্রিম ") + InvoiceText.money(adv, isBangla()) +
                    tr(" received", " পাওয়া"),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.testTag("offline_fee_advance"),
            )
            // The amount left is a, taken as 0 when null, minus the advance, floored at zero. For
            // example, a=500 and adv=200 shows 300; a=150 and adv=200 shows 0; a null shows 0.
            Text(
                tr("Take now: ", "এখন নিন: ") +
                    InvoiceText.money(((a ?: 0.0) - adv).coerceAtLeast(0.0), isBangla()),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.testTag("offline_fee_rest"),
            )
        }

        Text(tr("How was it paid?", "কীভাবে পেলেন?"), style = MaterialTheme.typography.labelLarge)
        PayMethodChips(
            selected = method.value,
            onSelect = { method.value = it },
        )
        // The reference field is shown for every method except "cash". Switching back to cash
        // hides the field but leaves ref.value unchanged, and input is capped at 40 characters.
        if (method.value != "cash") {
            OutlinedTextField(
                value = ref.value,
                onValueChange = { ref.value = it.take(40) },
                label = { Text(tr("Reference (optional)", "রেফারেন্স (ঐচ্ছিক)")) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        ErrorText(errorMsg.value)
    }
}

/** One chip per visit kind; picking one also fills the chamber's fee for that kind when it has one. */
@Composable
private fun OfflineFeeVisitChips(chamber: OffChamber, visit: MutableState<String>, amount: MutableState<String>) {
    for (v in InvoiceKinds.VISITS) {
        // A chip is selected when the current visit equals its kind, so at most one chip is
        // selected at a time.
        FilterChip(visit.value == v, {
            visit.value = v
            // When the chamber has no fee for this kind, amount keeps whatever was typed before.
            chamber.fees[v]?.let { amount.value = InvoiceText.qty(it, false) }
        }, { Text(InvoiceKinds.visit(v)) }, Modifier.testTag("offline_visit_$v"))
    }
}
