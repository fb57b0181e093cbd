/*
 * Lays out the body of a dialog for editing a day range: from and to buttons, a span note,
 * optional opening-hours controls, a note field and an error line. It keeps no state of its own.
 * Every value it reads or writes lives in the MutableState holders the caller passes in, so the
 * caller owns them. The buttons only set pickState to a number, and the caller must open the
 * matching picker and write the result back into the matching state. The special flag gates the
 * 24-hour switch, and that switch in turn gates the open and close buttons.
 */
package com.garreto.blood.work.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.work.QuickSwitch

/**
 * The started flag disables only the from button, span is shown as given, and error appears only
 * while localErrState holds null.
 */
@Composable
internal fun DayRangeDialogBody(
    started: Boolean,
    span: Int,
    special: Boolean,
    error: String,
    pickState: MutableIntState,
    fromState: MutableState<Long?>,
    toState: MutableState<Long?>,
    open24State: MutableState<Boolean>,
    openAtState: MutableState<String>,
    closeAtState: MutableState<String>,
    noteState: MutableState<String>,
    localErrState: MutableState<String?>,
) {
    // Children stack with 8 dp gaps; click handlers are wrapped in remember so one lambda instance
    // is reused across recompositions.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // pickState selects the picker to open: 1 from, 2 to, 3 open at, 4 close at.
        OutlinedButton(
            onClick = remember { { pickState.intValue = 1 } },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("range_from"),
            enabled = !started,
            content = { DaysOffPartKtDayRangeDialog4_1_2(fromState) },
        )
        // No enabled flag is passed here, unlike the from button, so started does not affect this
        // button.
        OutlinedButton(
            onClick = remember { { pickState.intValue = 2 } },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("range_to"),
            content = { DaysOffPartKtDayRangeDialog4_1_4(toState) },
        )
        // The span count is not derived from fromState and toState here, so the caller must keep
        // it in step with them.
        SmallNote(DayRangeText.span(span))
        if (special) {
            QuickSwitch(
                title = DayRangeText.open24(),
                subtitle = null,
                checked = open24State.value,
                onChange =
                    remember { { v: Boolean ->
                        open24State.value = v
                    } },
                tag = "range_open24",
            )
            // Turning the 24-hour switch on hides these buttons but leaves openAtState and
            // closeAtState holding their earlier values.
            if (!open24State.value) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    OutlinedButton(
                        onClick = remember { { pickState.intValue = 3 } },
                        modifier = Modifier.heightIn(min = 48.dp).testTag("range_open_at"),
                        content = { DaysOffPartKtDayRangeDialog4_1_6_2(openAtState) },
                    )
                    OutlinedButton(
                        onClick = remember { { pickState.intValue = 4 } },
                        modifier = Modifier.heightIn(min = 48.dp).testTag("range_close_at"),
                        content = { DaysOffPartKtDayRangeDialog4_1_6_4(closeAtState) },
                    )
                }
            }
        }
        // Because value is read back from noteState, pasting 130 characters leaves the field
        // showing only the first 100.
        OutlinedTextField(
            value = noteState.value,
            // The note is capped at 100 characters.
            onValueChange =
                remember { { it: String -> noteState.value = it.take(100) } },
            label = { Text(stringResource(R.string.day_range_note_label)) },
            modifier = Modifier.fillMaxWidth(1f).testTag("range_note"),
            singleLine = true,
        )
        // A non-null local error takes precedence over the error passed in, even when it is empty.
        ErrorText(localErrState.value ?: error)
    }
}
