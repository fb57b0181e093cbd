/*
 * RowScope content with one Text that shows tr's result for the English and Bengali "Not now"
 * wording.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

internal val PrinterSetupSlot12: @Composable RowScope.() -> Unit = {
  Text(
    text = tr(
      en = "Not now",
      bn = "এখন না"
    ))
}
