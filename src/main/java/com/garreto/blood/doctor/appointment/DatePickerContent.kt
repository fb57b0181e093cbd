/*
 * Fills a button row with a calendar icon, a gap and the date text. It reads dateState during
 * composition, so the label updates when the state changes.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

// Button content showing the chosen date, or a prompt when none is set.
internal class DatePickerContent(private val dateState: MutableState<Long?>) {
    @Composable
    fun RowScope.invoke() {
        AppIcon(R.drawable.ic_calendar_month, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        // The prompt appears both when no date is set and when Rules.formatDate returns null for
        // the stored value, and tr receives the wording in English and Bengali.
        Text(
            dateState.value?.let { Rules.formatDate(it)
                ?: tr("Pick a date", "তারিখ বেছে নিন") } ?: tr("Pick a date", "তারিখ বেছে নিন")
        )
    }
}
