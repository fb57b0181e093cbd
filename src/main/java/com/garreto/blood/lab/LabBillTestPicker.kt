package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.invoice.LineDraft
import com.garreto.blood.invoice.LineDrafts

/**
 * The lab bill's test search: finds tests of the lab's price list and adds each as a bill line
 * (only while [editable]), and offers the list's home-sample fee and discount.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LabBillTestPicker(
    prices: LabPriceList?,
    picked: List<LineDraft>,
    onPicked: (List<LineDraft>) -> Unit,
    editable: Boolean,
    rxTotal: Double,
    onFeeSuggest: (String) -> Unit,
    onDiscountSuggest: (String) -> Unit,
) {
    val query = remember { mutableStateOf("") }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (editable && prices != null) {
            OutlinedTextField(query.value, { query.value = it.take(40) }, Modifier.fillMaxWidth().testTag("lab_bill_find"),
                label = { Text(tr("Find a test", "পরীক্ষা খুঁজুন")) }, singleLine = true)
            for (item in LabBillPick.find(prices, query.value)) {
                TextButton({ onPicked(LabBillPick.add(picked, item)); query.value = "" }, Modifier.testTag("lab_bill_pick")) {
                    Text(item.name + " · " + LabPriceText.taka(item.price))
                }
            }
        }
        // The discount is worked out on the lines as typed, else on the prescription's total.
        val subtotal = LineDrafts.toLines(picked)?.sumOf { it.amount } ?: rxTotal
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            LabBillPickerFlowContent(prices?.homeFee, onFeeSuggest, prices?.discountPct, subtotal, onDiscountSuggest)
        }
    }
}
