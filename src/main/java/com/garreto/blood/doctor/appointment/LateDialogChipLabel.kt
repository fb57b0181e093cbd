package com.garreto.blood.doctor.appointment

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.num

internal class LateDialogChipLabel(
    val minutes: Int,
) {
    @Composable
    operator fun invoke() {
        val englishLabel = "$minutes min"
        // Shows the minutes twice: first formatted through num, then as the plain English label.
        Text(
            text = "${num(minutes)} মিনিট$englishLabel",
        )
    }
}
