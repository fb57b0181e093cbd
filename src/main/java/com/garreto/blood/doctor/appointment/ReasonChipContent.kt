/*
 * Returns flow-row content with one assist chip per text from BookText.chips(); tapping a chip
 * hands its text to onPick.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal fun ReasonChipContent(
    onPick: (String) -> Unit,
): @Composable FlowRowScope.() -> Unit = {
    for (chip in BookText.chips()) {
        // Keyed on onPick and chip, so the same click lambda is reused across recompositions until
        // either changes.
        val onClick = remember(onPick, chip) { { onPick(chip) } }
        AssistChip(onClick = onClick, label = { Text(chip) })
    }
}
