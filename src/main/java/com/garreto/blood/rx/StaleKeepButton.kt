/*
 * A text button that keeps stale alarms. On click it passes ids to MedAlarms.markStaleAsked and
 * empties staleState.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StaleKeepButton(
    private val context: Context,
    private val ids: List<String>,
    private val staleState: MutableState<List<String>>,
) {
    @Composable
    operator fun invoke() {
        // ids is fixed at construction, so the whole list is marked before the shared state is
        // cleared.
        TextButton(
            onClick = {
                val dismissed = ids
                MedAlarms.markStaleAsked(context, dismissed)
                staleState.value = emptyList()
            },
            content = ComposableSingletonsMedAlarmDialog.`lambda-7`,
        )
    }
}
