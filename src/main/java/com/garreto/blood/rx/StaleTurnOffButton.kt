/*
 * A text button that calls MedAlarms.turnOff for each stale dose time, then marks the same ids as
 * asked and empties the shared stale list.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StaleTurnOffButton(
    private val ids: List<String>,
    private val context: Context,
    private val staleState: MutableState<List<String>>,
) {
    @Composable
    operator fun invoke() {
        // If ids is empty, no turnOff calls happen, but markStaleAsked and the state reset still
        // run.
        TextButton(
            onClick = {
                val dismissed = ids
                dismissed.forEach { doseTime -> MedAlarms.turnOff(context, doseTime) }
                MedAlarms.markStaleAsked(context, dismissed)
                staleState.value = emptyList()
            },
            content = ComposableSingletonsMedAlarmDialog.`lambda-6`,
        )
    }
}
