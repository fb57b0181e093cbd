/*
 * RowScope content for a "Share / print" action, built by ButtonContent with the same share icon
 * that PrinterSetupSlot15 uses.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal val PrinterSetupSlot17: @Composable RowScope.() -> Unit = {
  ButtonContent(false,
    label = tr(
      en = "Share / print",
      bn = "শেয়ার / প্রিন্ট"
    ),
    icon = R.drawable.ic_share)
}
