/*
 * Renders the day-range dialog's Save button. On click it checks the picked dates and, for special
 * ranges not open all day, the opening and closing times. Any problem is written to localErr, and
 * onSave runs only when there is none. The button is disabled while busy, and its content shows
 * the busy state.
 */
package com.garreto.blood.work.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent

/** Save button of [DayRangeDialog]; checks the input before handing it to `onSave`. */
@Composable
internal fun DaysOffPartKtDayRangeDialog1(
  busy: Boolean,
  special: Boolean,
  onSave: (Long, Long, String, Boolean, String, String) -> Unit,
  from: MutableState<Long?>,
  to: MutableState<Long?>,
  open24: MutableState<Boolean>,
  openAt: MutableState<String>,
  closeAt: MutableState<String>,
  localErr: MutableState<String?>,
  note: MutableState<String>,
) {
  Button(onClick = { ->
    val f = from.value
    val t = to.value
    localErr.value = if (f == null || t == null) {
      DayRangeText.pickBoth()
    } else {
      // The time check applies only when special is set and open24 is off: a blank openAt or
      // closeAt fails it, and so do two equal times.
      if (special && !open24.value
      	&& ((openAt.value.isBlank()
      	|| closeAt.value.isBlank())
      	|| openAt.value == closeAt.value)) {
        DayRangeText.bothTimes()
      } else {
        null
      }
    }
    if (localErr.value == null && f != null && t != null) {
      onSave(f,
      	t,
      	note.value,
      	open24.value,
      	openAt.value,
      	closeAt.value)
    }
    Unit
  }, modifier = Modifier.testTag("range_save"), enabled = !busy,
  	content = {
    ButtonContent(busy, tr("Save", "সেভ করুন"))
  })
}
