/*
 * Renders the closing-time text for a row: a fixed prefix followed by closeAt formatted through
 * Weekdays.time, or a dash when closeAt is empty or only whitespace.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Weekdays

internal class ClosesTextContent(
    private val closeAt: MutableState<String>
) {
    @Composable
    internal operator fun RowScope.invoke() {
        Text(
            tr("Closes ", "বন্ধ ") +
                if (closeAt.value.isBlank()) {
                    tr("—", "—")
                } else {
                    Weekdays.time(closeAt.value)
                }
        )
    }
}
