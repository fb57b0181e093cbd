/*
 * Shows the closing-time label; a blank closeAt shows a dash, otherwise Weekdays.time formats it.
 * tr gets both an English and a Bengali prefix.
 */
package com.garreto.blood.work.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Weekdays

/** Label of the closing-time button in [DayRangeDialog]. */
@Composable
internal fun RowScope.DaysOffPartKtDayRangeDialog4_1_6_4(
  closeAt: MutableState<String>,
) {
  Text(text = ((tr("Closes ", "বন্ধ ")) + (if (closeAt.value.isBlank()) {
  	"—"
  } else {
  	Weekdays.time(closeAt.value)
  })))
}
