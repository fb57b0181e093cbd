/*
 * Composable content that shows a phone number, passed through num, as small body text in the
 * scheme's onSurfaceVariant color.
 */
package com.garreto.blood.calls

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.num

internal class ContactActions4_1_4_1_1(
    private val tel: String,
    private val cs: ColorScheme,
) {

    @Composable
    operator fun invoke() {
        Text(num(tel), color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}
