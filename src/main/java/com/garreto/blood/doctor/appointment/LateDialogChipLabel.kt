/*
 * Shows a minute count as label text, with tr choosing between an English form and a Bengali form.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

internal class LateDialogChipLabel(
    val minutes: Int,
) {
    @Composable
    operator fun invoke() {
        // For minutes = 15, the English text is "15 min".
        val englishLabel = "$minutes min"
        Text(
            text = tr(englishLabel, "${num(minutes)} মিনিট"),
        )
    }
}
