/*
 * RowScope content for a "Printer" action, built by ButtonContent with the settings icon and false
 * as its first argument.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal val PrinterSetupSlot16: @Composable RowScope.() -> Unit = {
  ButtonContent(false,
    label = tr(
      en = "Printer",
      bn = "প্রিন্টার"
    ),
    icon = R.drawable.ic_settings_outline)
}
