/*
 * Renders single-choice filter chips bound to one shared nullable hour count, where null means
 * off; each click writes its value straight into that state.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class OnlineRefundHoursChips(private val hours: MutableState<Int?>) {
    // "Off" chip first, then one chip per allowed refund window in hours
    @Composable
    fun FlowRowScope.Content() {
        FilterChip(
            selected = hours.value == null,
            onClick = { hours.value = null },
            label = { Text("OFF") },
        )
        // Chips compare with ==, so a stored value outside this list leaves every chip, including
        // OFF, unselected.
        for (opt in listOf(2, 6, 12, 24, 48)) {
            FilterChip(
                selected = hours.value == opt,
                onClick = { hours.value = opt },
                label = { OnlineRefundHoursText(opt)() },
            )
        }
    }
}
