/*
 * Shows the first-day label with the from date formatted by Rules.formatDate, or a dash when no
 * date is picked or formatting returns null.
 */
package com.garreto.blood.work.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.Rules

/** Label of the first-day button in [DayRangeDialog]. */
@Composable
internal fun RowScope.DaysOffPartKtDayRangeDialog4_1_2(
  from: MutableState<Long?>,
) {
  Text(text = DayRangeText.first() + ": " + (from.value?.let {
    Rules.formatDate(it.toLong()) ?: "—"
  } ?: "—"))
}
