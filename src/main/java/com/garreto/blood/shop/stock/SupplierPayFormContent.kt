/*
 * Renders the body of a supplier payment form: the supplier name, an amount field, one chip per
 * pay method, day chips, a note field and an error line. It keeps no state of its own, and every
 * value is read from and written to MutableState objects the caller owns. SupplierPaySaveButton
 * takes the same kinds of state, so handing both the same instances lets it save what this form
 * edits.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText
import androidx.compose.material3.FilterChip

/** Form content of [SupplierPayDialog]. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SupplierPayFormContent(
    supplier: Supplier,
    amountState: MutableState<String>,
    errorState: MutableState<String?>,
    methodState: MutableState<String>,
    yesterday: String,
    dayState: MutableState<String>,
    pickDayState: MutableState<Boolean>,
    noteState: MutableState<String>,
) {
    Column(
        modifier = Modifier.testTag("supplier_pay_form"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            supplier.name,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // Every edit passes through ShopStock.numInput before it is stored, and it clears
        // errorState, so a message such as the bad-amount error disappears once the user types
        // again.
        OutlinedTextField(
            value = amountState.value,
            onValueChange = { amountState.value = ShopStock.numInput(it); errorState.value = null },
            label = { Text(SupplierText.amount()) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("supplier_pay_amount"),
        )
        // Pay method: one chip per method.
        Text(SupplierText.how(), style = MaterialTheme.typography.labelLarge)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Selection follows methodState: a chip is selected only when its method equals the
            // stored value, and tapping one replaces that value, so at most one method shows as
            // selected.
            ShopSuppliers.METHODS.forEach { m ->
                FilterChip(methodState.value == m, { methodState.value = m }, { Text(SupplierText.method(m)) })
            }
        }
        // Day: yesterday, today, or pick another day.
        Text(SupplierText.day(), style = MaterialTheme.typography.labelLarge)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Today's key comes from the clock at each composition, while yesterday's key is
            // supplied by the caller.
            val today = ShopStock.dayKey(System.currentTimeMillis())
            FilterChip(dayState.value == yesterday, { dayState.value = yesterday }, { Text(SupplierText.yesterday()) })
            FilterChip(dayState.value == today, { dayState.value = today }, { Text(SupplierText.today()) })
            // This chip is selected whenever the day matches neither key above, and it always
            // shows the stored day's text. Tapping it only sets pickDayState and leaves choosing
            // the day to the caller.
            FilterChip(dayState.value !in listOf(yesterday, today), { pickDayState.value = true }, { Text(ShopStock.dayText(dayState.value) + " ▾") })
        }
        // Pasted line breaks become spaces, and the text is capped at 200 characters.
        OutlinedTextField(
            value = noteState.value,
            onValueChange = { noteState.value = it.replace('\n', ' ').take(200) },
            label = { Text(SupplierText.note()) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        ErrorText(errorState.value)
    }
}
