/*
 * Lays out the supplier payment form inside a column: a heading naming the payee, the amount due,
 * an amount field, payment method chips, a note field and the last error. Each input writes
 * straight into a MutableState that the caller hands in. The column therefore keeps no state of
 * its own, and the entered values outlive it.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.core.ui.ErrorText

/**
 * Fields of the supplier payment form: who is paid, the amount due, the amount, the payment method,
 * a note and the last error.
 */
internal class SupplierPayFormColumn(
    private val name: String,
    private val due: Double,
    private val amount: MutableState<String>,
    private val method: MutableState<String>,
    private val note: MutableState<String>,
    private val err: MutableState<String?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        val text = LabStockText

        // The due line turns the error colour for any amount above zero, such as 12.5. Zero or a
        // negative amount uses onSurface.
        Text(
            text = text.payTo(name),
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold)
        // An outstanding amount is shown in the error colour.
        KeyLine(text.dueNow(text.money(due)), "stock_pay_due",
            if (due > 0) MaterialTheme.colorScheme.error
            else MaterialTheme.colorScheme.onSurface,)
        // The amount is kept as the raw typed string, and nothing here parses or checks it. Each
        // setter lambda is remembered without keys, so it keeps the state holder captured at the
        // first composition.
        NumField(
            amount.value,
            remember<(String) -> Unit> { { amount.value = it } },
            text.amount(),
            "stock_pay_amount",
            )
        FieldLabel(text.how())
        // The options come from text.METHODS, and text::method is passed for their labels. Picking
        // an option overwrites method.value.
        ChoiceChips(text.METHODS,
            method.value,
            text::method,
            "stock_pay_method",
            remember<(String) -> Unit> { { method.value = it } },
            )
        NoteField(note.value,
            remember<(String) -> Unit> { { note.value = it } },
            )
        // err.value is passed on as it is, null included.
        ErrorText(err.value)
    }
}
