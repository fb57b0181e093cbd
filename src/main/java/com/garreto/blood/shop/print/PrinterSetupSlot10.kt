/*
 * RowScope content for an "Open phone's Bluetooth" action, built by ButtonContent with a settings
 * icon and false as its first argument.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal val PrinterSetupSlot10: @Composable RowScope.() -> Unit = {
  ButtonContent(false,
    label = tr(
      en = "Open phone's Bluetooth",
      bn = "ফোনের ব্লুটুথ খুলুন"
    ),
    icon = R.drawable.ic_settings_outline)
}
