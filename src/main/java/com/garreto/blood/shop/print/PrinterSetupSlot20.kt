/*
 * RowScope content with one Text that shows tr's result for the English and Bengali "Open
 * settings" wording.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

internal val PrinterSetupSlot20: @Composable RowScope.() -> Unit = {
  Text(
    text = tr(
      en = "Open settings",
      bn = "সেটিংস খুলুন"
    ))
}
