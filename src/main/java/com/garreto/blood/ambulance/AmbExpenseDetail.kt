/*
 * Returns, rather than draws, the body of an expense card as a lambda run in a ColumnScope, so the
 * caller decides where it goes. It reads the expense and car for display and shares three states
 * with the caller: err is shown, busy disables the delete button, and ask is set when delete is
 * pressed.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.Rules
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.TextButton

/** Содержимое карточки расхода. */
internal fun AmbExpenseDetail(
    expense: AmbExpense,
    car: String?,
    scheme: ColorScheme,
    err: MutableState<String?>,
    busy: MutableState<Boolean>,
    ask: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row {
            // The kind takes weight 1f, filling the spare width so the amount sits at the row's
            // right end.
            Text(
                ExpenseText.kind(expense.kind),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
            )
            // Сумма расхода.
            Text(
                ExpenseText.money(expense.amount),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
            )
        }
        // The stored day goes through AmbExpenseApi.dayMs before Rules.formatDate formats it.
        Text(Rules.formatDate(AmbExpenseApi.dayMs(expense.day)), style = MaterialTheme.typography.bodyMedium)
        // Null, empty or whitespace-only car names produce no line, and the check lets car be used
        // as non-null below.
        if (!car.isNullOrBlank()) {
            Text(car, style = MaterialTheme.typography.bodyMedium, color = scheme.onSurfaceVariant)
        }
        if (expense.note.isNotBlank()) Text(expense.note, style = MaterialTheme.typography.bodyMedium)
        // err.value is passed as is, null included.
        ErrorText(err.value)
        // Pressing delete only sets ask to true and removes nothing here, and the expense id in
        // the tag keeps each card's button distinct for tests.
        TextButton(
            onClick = { ask.value = true },
            enabled = !busy.value,
            modifier = Modifier.heightIn(min = 48.dp).testTag("exp_delete_" + expense.id),
        ) { ButtonContent(busy.value, ExpenseText.delete(), R.drawable.ic_delete) }
    }
}
