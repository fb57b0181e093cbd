/*
 * RowScope content with one Text for the "Not now" wording, the same English and Bengali pair that
 * PrinterSetupSlot12 uses.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

internal val PrinterSetupSlot2: @Composable RowScope.() -> Unit = {
  Text(
    text = tr(
      en = "Not now",
      bn = "এখন না"
    ))
}
