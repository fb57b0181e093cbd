/*
 * Shows the opening-time label; a blank openAt shows a dash, otherwise Weekdays.time formats it.
 * tr gets both an English and a Bengali prefix.
 */
package com.garreto.blood.work.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Weekdays

/** Label of the opening-time button in [DayRangeDialog]. */
@Composable
internal fun RowScope.DaysOffPartKtDayRangeDialog4_1_6_2(
  openAt: MutableState<String>,
) {
  Text(text = ((tr("Opens ", "খোলে ")) + (if (openAt.value.isBlank()) {
  	"—"
  } else {
  	Weekdays.time(openAt.value)
  })))
}
