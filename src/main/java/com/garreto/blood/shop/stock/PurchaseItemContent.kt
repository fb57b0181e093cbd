package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText

/** Date / supplier / paid-now column of the purchase form. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LazyItemScope.PurchaseItemContent(
    money: Boolean,
    today: String,
    yesterday: String,
    dayDelegate: MutableState<String>,
    pickingDelegate: MutableState<Boolean>,
    supplierDelegate: MutableState<String>,
    supplierErrDelegate: MutableState<String?>,
    suppliersDelegate: MutableState<List<String>>,
    keepDueDelegate: MutableState<Boolean>,
    paidNowDelegate: MutableState<String>,
) {
    var day by dayDelegate
    var picking by pickingDelegate
    var supplier by supplierDelegate
    var supplierErr by supplierErrDelegate
    val suppliers by suppliersDelegate
    val keepDue by keepDueDelegate
    var paidNow by paidNowDelegate
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(tr("Date", "তারিখ"), style = MaterialTheme.typography.labelLarge)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Picking a preset day also closes any open custom-date picker.
            FilterChip(
                selected = day == today,
                onClick = {
                    day = today
                    picking = false
                },
                label = { Text(tr("Today", "আজ"), style = MaterialTheme.typography.labelMedium) },
            )
            FilterChip(
                selected = day == yesterday,
                onClick = {
                    day = yesterday
                    picking = false
                },
                label = { Text(tr("Yesterday", "গতকাল"), style = MaterialTheme.typography.labelMedium) },
            )
            // This chip is selected whenever the day is neither today nor yesterday, and its label
            // shows that day. Tapping it only opens the picker; the day itself is not changed
            // here.
            FilterChip(
                selected = day != today && day != yesterday,
                onClick = { picking = true },
                label = { Text(day, style = MaterialTheme.typography.labelMedium) },
            )
        }

        // Input is capped at 80 characters, so pasting 100 keeps the first 80. Any edit clears the
        // supplier error.
        OutlinedTextField(
            value = supplier,
            onValueChange = {
                supplier = it.take(80)
                supplierErr = null
            },
            label = { Text(PurchaseText.supplier()) },
            isError = supplierErr != null,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("buy_supplier"),
        )
        ErrorText(supplierErr)
        // The suggestion row is left out entirely when there are no known suppliers.
        if (suppliers.isNotEmpty()) {
            FlowRow(
                modifier = Modifier.testTag("buy_suppliers"),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Tapping a suggestion replaces the whole supplier text and clears the error.
                suppliers.forEach { name ->
                    SuggestionChip(onClick = {
                        supplier = name
                        supplierErr = null
                    }, label = { Text(name, maxLines = 1) })
                }
            }
        }

        // The paid choice appears only in money mode.
        if (money) {
            FlowRow(
                modifier = Modifier.testTag("buy_paid_choice"),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                PurchaseFilterChips(keepDueDelegate, supplierErrDelegate)
            }
            // The paid-now field shows only while keeping a due. Switching to cash hides it
            // without resetting its value.
            if (keepDue) {
                NumField(paidNow, { paidNow = it }, PurchaseText.paidNow(), "buy_paid_now")
            }
        }
    }
}
