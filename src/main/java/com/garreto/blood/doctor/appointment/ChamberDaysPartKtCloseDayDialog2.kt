/*
 * Draws the body of the close-day dialog from state owned by the caller. It shows a chamber picker
 * bound to key, a date button that only sets picking, and the current err message. Nothing here
 * checks or sends anything; the Go button reads the same key and date states.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import java.time.LocalDate

@OptIn(ExperimentalLayoutApi::class)
internal class ChamberDaysPartKtCloseDayDialog2(private val chambers: List<ChamberDays>, private val key: MutableState<String>, private val picking: MutableState<Boolean>, private val date: MutableState<LocalDate?>, private val err: MutableState<String?>) {
    @Composable
 operator fun invoke() {
 Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
 // The chamber picker is only shown when there is more than one chamber to choose from
 if (chambers.size > 1) {
 Text(ChamberDaysText.chamber(), style = MaterialTheme.typography.labelLarge)
 FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
 // The chips get the key state itself, the same state the Go button checks for blank. With a
 // single chamber no chips are drawn, so Go stays disabled unless key is already non-blank.
 ChamberDaysPartKtCloseDayDialog2Chambers(chambers, key).invoke(this)
 }
 }
 // Only raises picking, and the label text is taken from date. Nothing in this class writes date.
 OutlinedButton(onClick = { picking.value = true }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("chamber_day_date")) { ChamberDaysPartKtCloseDayDialog2DateLabel(date).invoke(this) }
 ErrorText(err.value)
 }
    }
}
