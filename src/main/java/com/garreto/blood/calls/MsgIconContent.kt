/*
 * Draws the message button's chat icon, tinted with the theme's primary color.
 */
package com.garreto.blood.calls

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

/** The "message" button's leading icon. */
internal class MsgIconContent(
    private val msgLabel: String?,
    private val cs: ColorScheme,
) {
    @Composable
    operator fun invoke() {
        // A null msgLabel is passed to AppIcon unchanged.
        AppIcon(R.drawable.ic_chat, msgLabel, Modifier, cs.primary)
    }
}
