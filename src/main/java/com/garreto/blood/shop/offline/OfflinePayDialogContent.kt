/*
 * Renders the body of the offline payment dialog for an invoice: the amount still due, an amount
 * field, a payment method picker, a reference field for any method other than cash, and an error
 * line. All input is held in MutableState values owned by the caller, so each edit writes straight
 * back to them, and the caller supplies ok to say whether the amount is valid.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.invoice.MoneyField
import com.garreto.blood.invoice.PayMethodChips

@Composable
internal fun OfflinePayDialogContent(
    inv: Invoice,
    ok: Boolean,
    amount: MutableState<String>,
    method: MutableState<String>,
    ref: MutableState<String>,
    errorMsg: MutableState<String?>
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            tr("Due: ", "বাকি: ") + InvoiceText.money(inv.due, isBangla()),
            style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold
        )
        // The field is marked as an error only once something is typed and ok is false, so an
        // empty field starts without the error look.
        MoneyField(amount.value, { amount.value = it }, tr("Amount (৳)", "টাকা (৳)"),
            isError = amount.value.isNotBlank() && !ok)
        PayMethodChips(method.value) { method.value = it }
        // The reference is capped at 40 characters.
        if (method.value != "cash") OutlinedTextField(ref.value,
            { ref.value = it.take(40) }, modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("Reference", "রেফারেন্স")) }, singleLine = true)
        ErrorText(errorMsg.value)
    }
}
