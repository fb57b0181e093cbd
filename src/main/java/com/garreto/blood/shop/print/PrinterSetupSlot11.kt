/*
 * RowScope content for a "Change logo" action, built by ButtonContent with the image icon and
 * false as its first argument.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal val PrinterSetupSlot11: @Composable RowScope.() -> Unit = {
  ButtonContent(false,
    label = tr(
      en = "Change logo",
      bn = "লোগো বদলান"
    ),
    icon = R.drawable.ic_image)
}
