/*
 * RowScope content for a "Remove logo" action, built by ButtonContent with the delete icon and
 * false as its first argument.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal val PrinterSetupSlot13: @Composable RowScope.() -> Unit = {
  ButtonContent(false,
    label = tr(
      en = "Remove logo",
      bn = "লোগো সরান"
    ),
    icon = R.drawable.ic_delete)
}
