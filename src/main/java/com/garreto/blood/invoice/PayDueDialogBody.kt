/*
 * Lays out the pay-due dialog form: the current due amount, an amount field, payment method chips,
 * an optional reference field and an error line. Every input writes straight back into the
 * caller's MutableState holders, so the caller reads the entered values from those holders.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote

@Composable
fun PayDueDialogBody(
    inv: Invoice,
    bad: Boolean,
    amount: MutableState<String>,
    method: MutableState<String>,
    ref: MutableState<String>,
    errorMsg: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SmallNote("${tr("Due: ", "বাকি: ")}${InvoiceText.money(inv.due, isBangla())}")
        // The field is flagged only when it holds text and bad is true, so an empty amount is
        // never shown as an error.
        MoneyField(amount.value, { amount.value = it }, tr("Amount (৳)", "টাকা (৳)"), isError = amount.value.isNotBlank() && bad)
        PayMethodChips(method.value, { method.value = it })
        // Any method other than "cash" shows the reference field; switching back to cash hides it
        // but leaves ref's value as it was.
        if (method.value != "cash") {
            // The reference is capped at 40 characters.
            OutlinedTextField(ref.value, { ref.value = it.take(40) }, modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Reference", "রেফারেন্স")) }, singleLine = true)
        }
        ErrorText(errorMsg.value)
    }
}
