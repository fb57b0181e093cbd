/*
 * Composable content that draws the icon for one call option, tinted with the primary color and
 * with no content description.
 */
package com.garreto.blood.calls

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

internal class ContactActions4_1_4_1_4(
    private val o: CallOption,
    private val cs: ColorScheme,
) {

    @Composable
    operator fun invoke() {
        // The when has no else branch, so it must list every CallOption constant for the code to
        // compile.
        val icon = when (o) {
            CallOption.PHONE -> R.drawable.ic_call
            CallOption.APP -> R.drawable.ic_phone_in_talk
            CallOption.VIDEO -> R.drawable.ic_videocam
        }
        AppIcon(icon, null, tint = cs.primary)
    }
}
