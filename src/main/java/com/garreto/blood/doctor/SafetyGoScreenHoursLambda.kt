/*
 * Shows three hour chips and an own-time chip, all driven by caller-owned `own` and `hours` state.
 * A non-null `own` wins over `hours`, so at most one chip reads as selected.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Return-time choices: one to three hours later, or an own time. */
private class `SafetyGoScreenHoursLambda`(
    private val own: MutableState<Long?>,
    private val now: Long,
    private val hours: MutableIntState,
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        // For example, tapping the 2 chip sets `own` to null and `hours` to 2, which moves the
        // selection onto that chip.
        for (h in 1..3) {
            HomeChoice(
                label = SafetyText.hoursLater(h),
                selected = own.value == null && hours.intValue == h,
                onClick = {
                    own.value = null
                    hours.intValue = h
                },
                tag = "safety_h$h",
            )
        }
        HomeChoice(
            label = SafetyText.ownTime(),
            selected = own.value != null,
            // Own time starts two hours from now.
            onClick = { own.value = own.value ?: (now + 7_200_000L) },
            tag = "safety_own",
        )
    }
}
