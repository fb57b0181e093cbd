/*
 * A plain composable lambda with one Text about allowing the Bluetooth printer, so callers need no
 * RowScope receiver.
 */
package com.garreto.blood.shop.print

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

internal val PrinterSetupSlot18: @Composable () -> Unit = {
  Text(
    text = tr(
      en = "Allow the Bluetooth printer",
      bn = "ব্লুটুথ প্রিন্টারের অনুমতি"
    ))
}
