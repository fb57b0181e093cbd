/*
 * Builds a composable lambda, invoked by the caller, drawing three day controls over one shared
 * day state: null is today, the yesterday string is yesterday, any other string is a picked day.
 * The two chips write day directly; the button only sets pickDay to true.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.OutlinedButton

// Сьогодні / вчора / вибрати день.

internal fun ExpenseDayChips(
    yesterday: String,
    day: MutableState<String?>,
    pickDay: MutableState<Boolean>,
) = @Composable {
    // Без обраного дня (null) — сьогодні.
    FilterChip(
        selected = day.value == null,
        onClick = { day.value = null },
        label = { Text(ExpenseText.today()) },
        modifier = Modifier
                .heightIn(min = 48.dp)
                .testTag("exp_day_today"),
    )
    // Matches by plain string equality, so a picked day equal to the yesterday string lights this
    // chip and the button shows its default label.
    FilterChip(
        selected = day.value == yesterday,
        onClick = { day.value = yesterday },
        label = { Text(ExpenseText.yesterday()) },
        modifier = Modifier
                .heightIn(min = 48.dp)
                .testTag("exp_day_yesterday"),
    )
    // Кнопка показує обраний день, якщо це не вчора.
    val pickedDay = day.value?.takeIf { it != yesterday }
    OutlinedButton(
        onClick = { pickDay.value = true },
        modifier = Modifier
                .heightIn(min = 48.dp)
                .testTag("exp_day_pick"),
    ) { Text(pickedDay ?: ExpenseText.pickDay()) }
}
