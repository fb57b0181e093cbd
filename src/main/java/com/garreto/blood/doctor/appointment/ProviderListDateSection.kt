/*
 * Shows the filter's date as one chip that opens the date picker. Content reads the current date
 * from the filter, picks the chip text, and hands SheetChip a click handler that only sets the
 * shared pickDate flag to true, leaving the picker to whatever watches that state.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.garreto.blood.R
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.doctor.DateChip
import com.garreto.blood.listings.SheetChip

/** Date: a single chip that opens the date picker sheet. */
internal class ProviderListDateSection(
        private val filter: CareFilter,
        private val pickDate: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        // The date is read once so the null check and the label call use the same value.
        val date = filter.date
        // The generic pick text is used both when no date is set and when DateChip.label returns
        // null for the set date.
        val label =
                if (date != null) DateChip.label(date.toLong()) ?: DateChip.pick()
                else DateChip.pick()
        // The chip shows as selected whenever any date is set, even if the label fell back to the
        // pick text.
        val selected = filter.date != null
        val openPicker =
                kotlin.run {
                    // With no keys, this lambda is built on first composition and kept across
                    // recompositions; it never clears the flag.
                    remember { { pickDate.value = true } }
                }
        SheetChip(
                label = label,
                selected = selected,
                testTag = "day_date",
                icon = R.drawable.ic_calendar_month,
                onClick = openPicker,
        )
    }
}
