/*
 * Draws one FilterChip for each entry of LATE_MINUTES, and all the chips share minState. A chip
 * shows as selected when its value equals minState.value, and clicking it writes that value back.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Selectable late-minute chips; clicking one selects that minute value. */
@OptIn(ExperimentalLayoutApi::class)
internal class LateDialogChips(
    val minState: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(
        scope: FlowRowScope,
    ) {
        LATE_MINUTES.forEach { mins ->
            FilterChip(
                selected = minState.value == mins,
                onClick = { selectMinute(mins, minState) },
                label = { LateDialogChipLabel(minutes = mins)() },
            )
        }
    }

    private companion object {
        fun selectMinute(
            mins: Int,
            minState: MutableState<Int?>,
        ) {
            // Clicking a chip that is already selected writes the same value again, so these chips
            // never set minState back to null.
            minState.value = mins
        }
    }
}
