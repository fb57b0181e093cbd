/*
 * RowScope content for a "Share PDF" action, built by ButtonContent with the share icon and false
 * as its first argument.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal val PrinterSetupSlot15: @Composable RowScope.() -> Unit = {
  ButtonContent(false,
    label = tr(
      en = "Share PDF",
      bn = "PDF শেয়ার"
    ),
    icon = R.drawable.ic_share)
}
