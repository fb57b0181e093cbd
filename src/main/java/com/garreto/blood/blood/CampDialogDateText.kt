/*
 * Shows the chosen campaign day, stored in day as a Long, as text formatted by Rules.formatDate
 * inside a row.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.Rules

/** Подпись кнопки выбора дня кампании */
@Composable
internal fun RowScope.CampDialogDateText(day: MutableState<Long>) {
    Text(Rules.formatDate(day.value))
}
