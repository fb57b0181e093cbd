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
      eng = "Open phone's Bluetooth",
      bengali = "ফোনের ব্লুটুথ খুলুন"
    ),
    iconRes = R.drawable.ic_settings_outline)
}
