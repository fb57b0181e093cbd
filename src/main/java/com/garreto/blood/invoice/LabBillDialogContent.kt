/*
 * Renders the editable body of the lab-bill dialog, where every box reads and writes a
 * MutableState owned by the caller. With no lab order it asks for a patient name and phone and
 * lets the test list be edited; with an order it shows a note about the carried prices and locks
 * the picker. The picker and the lines editor share one drafts list, and picker suggestions
 * overwrite the fee and discount boxes.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.data.DraftBackNote
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.lab.LabBillTestPicker
import com.garreto.blood.lab.LabPriceList
import com.garreto.blood.rx.LabOrder

/** The body of the Bill lab test dialog: patient box, price sheet, extras, paid box. */
@Composable
internal fun LabBillDialogContent(
    restored: LabBillDraft.Bill?,
    order: LabOrder?,
    lines: List<InvLine>?,
    total: Double,
    name: MutableState<String>,
    phone: MutableState<String>,
    priceList: MutableState<LabPriceList?>,
    drafts: MutableState<List<LineDraft>>,
    fee: MutableState<String>,
    disc: MutableState<String>,
    paid: MutableState<String>,
    method: MutableState<String>,
    ref: MutableState<String>,
    errorMsg: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (restored != null) DraftBackNote()
        // A null order means a bill typed by hand, so patient details are asked for here.
        if (order == null) {
            // Input past 60 characters is dropped as it is typed.
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it.take(60) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Patient name", "রোগীর নাম")) },
                singleLine = true,
            )
            // For example, typing "+880 17-12" keeps "+8801712", because spaces and dashes are
            // removed before the 14-character cut.
            OutlinedTextField(
                value = phone.value,
                onValueChange = { phone.value = digitsOnly(it) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Phone", "ফোন")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
            )
        } else {
            SmallNote(
                tr("Prices are from your price list when the test was sent — change them if needed.",
                    "দাম পরীক্ষা পাঠানোর সময়ের তালিকা থেকে — দরকার হলে বদলান।")
            )
        }
        // rxTotal adds the amounts of the given lines, so amounts 200 and 150 pass 350; null lines
        // pass 0.0.
        LabBillTestPicker(
            prices = priceList.value,
            picked = drafts.value,
            onPicked = { drafts.value = it },
            editable = order == null,
            rxTotal = lines?.sumOf { it.amount } ?: 0.0,
            onFeeSuggest = { fee.value = it },
            onDiscountSuggest = { disc.value = it },
        )
        // This editor writes the same drafts list the picker writes, so each one sees the other's
        // changes.
        LinesEditor(drafts.value, { drafts.value = it })
        MoneyField(
            fee.value, { fee.value = it },
            tr("Home collection fee (৳, optional)", "বাসা থেকে নমুনার ফি (৳, ঐচ্ছিক)")
        )
        MoneyField(
            disc.value, { disc.value = it },
            tr("Discount on the bill (৳, optional)", "বিলে ছাড় (৳, ঐচ্ছিক)")
        )
        // The shown total is the caller's value and is not worked out from drafts, fee or discount
        // here.
        Text(
            tr("Total: ", "মোট: ") + InvoiceText.money(total, isBangla()),
            fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium
        )
        // The paid-now fields get the same total that is shown above them.
        PaidNowFields(
            total,
            paid.value, { paid.value = it },
            method.value, { method.value = it },
            ref.value, { ref.value = it },
        )
        ErrorText(errorMsg.value)
    }
}

/** Keeps Latin and Bengali digits and '+', at most 14 characters. */
private fun digitsOnly(text: String): String =
    text.filter { it.isDigit() || it in '০'..'৯' || it == '+' }.take(14)
