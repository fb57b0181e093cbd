/*
 * Lays out the expense form as a composable lambda the caller invokes: car chips when there is
 * more than one car, kind chips, an amount field, the day controls, a note field and an error
 * line. Every value lives in caller-owned MutableState, so the form only writes user input into it
 * and does no saving itself.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText

internal fun ExpenseFormContent(
    cars: List<Ambulance>,
    car: MutableState<String?>,
    kind: MutableState<String>,
    amount: MutableState<String>,
    err: MutableState<String?>,
    yesterday: String,
    day: MutableState<String?>,
    pickDay: MutableState<Boolean>,
    note: MutableState<String>,
) = @Composable {
    Column(
        Modifier
                .testTag("exp_form"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Вибір авто — лише коли їх більше одного.
        if (cars.size > 1) {
            Text(ExpenseText.car(), style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // A null car counts as the first car, so one chip is lit before any tap, though
                // car.value stays null until the user picks. The size check above keeps first()
                // off an empty list.
                cars.forEach { c ->
                    FilterChip(
                        selected = (car.value
                                ?: cars.first().id) == c.id,
                        onClick = { car.value = c.id },
                        label = { Text(carLabel(c)) },
                        modifier = Modifier.heightIn(min = 48.dp),
                    )
                }
            }
        }
        Text(ExpenseText.type(), style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Chips follow the order of ExpenseText.KINDS and compare by string, so a kind.value
            // outside that list leaves no chip selected.
            ExpenseText.KINDS.map { it to ExpenseText.kind(it) }.forEach { (k, label) ->
                FilterChip(
                    selected = kind.value == k,
                    onClick = { kind.value = k },
                    label = { Text(label) },
                    modifier = Modifier.heightIn(min = 48.dp),
                )
            }
        }
        OutlinedTextField(
            amount.value,
            { v -> amountChanged(amount, err, v) },
            Modifier
                    .fillMaxWidth()
                    .testTag("exp_amount"),
            label = { Text(ExpenseText.amount()) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        Text(ExpenseText.day(), style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // ExpenseDayChips returns a lambda rather than drawing, so it must be invoked here for
            // its chips and button to join this row.
            ExpenseDayChips(yesterday, day, pickDay).invoke()
        }
        OutlinedTextField(
            note.value,
            { v -> noteChanged(note, v) },
            Modifier
                    .fillMaxWidth()
                    .testTag("exp_note"),
            label = { Text(ExpenseText.note()) },
            singleLine = true,
        )
        ErrorText(err.value)
    }
}

// Сума: щонайбільше 12 символів; нове введення знімає помилку.
private fun amountChanged(
    amount: MutableState<String>,
    err: MutableState<String?>,
    it: String,
) {
    // Pastes are cut too: 15 characters keep the first 12. The decimal keyboard is only a hint, so
    // non-numeric text is still stored.
    amount.value = it.take(12)
    // Clearing here is what hides the bottom error as soon as the amount is edited.
    err.value = null
}

// Примітка: одним рядком, щонайбільше 200 символів.
private fun noteChanged(
    note: MutableState<String>,
    it: String,
) {
    // Newlines become spaces before the cut, so a pasted 250-character two-line note is stored as
    // one line of its first 200 characters.
    note.value = it.replace('\n', ' ').take(200)
}
