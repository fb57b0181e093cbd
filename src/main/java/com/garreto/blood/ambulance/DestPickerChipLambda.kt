/*
 * Emits one AssistChip per suggestion string in a FlowRow; tapping a chip copies its text into
 * hospText and reports a hospital Dest with that name.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DestPickerChipLambda(private val sugg: List<String>, private val onChange: (Dest?) -> Unit, private val hospText: MutableState<String>) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        for (s in sugg) {
            // The handler is remembered per suggestion and onChange, so recomposition reuses it.
            val onClick = remember(s, onChange) { { hospText.value = s; onChange(Dest(kind = "hospital", name = s)) } }
            AssistChip(onClick = onClick, label = @Composable { Text(s) })
        }
    }
}
