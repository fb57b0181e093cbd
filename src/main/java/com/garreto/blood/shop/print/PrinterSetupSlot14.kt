/*
 * RowScope content for a "Choose logo picture" action, built by ButtonContent with the same image
 * icon that PrinterSetupSlot11 uses.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal val PrinterSetupSlot14: @Composable RowScope.() -> Unit = {
  ButtonContent(false,
    label = tr(
      en = "Choose logo picture",
      bn = "লোগোর ছবি বাছুন"
    ),
    icon = R.drawable.ic_image)
}
