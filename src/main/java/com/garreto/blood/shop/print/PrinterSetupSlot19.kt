/*
 * A plain composable lambda, with no RowScope receiver, that shows one Text holding the
 * multi-paragraph explanation for the Bluetooth permission.
 */
package com.garreto.blood.shop.print

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

/**
 * Each raw string goes through trimMargin, which strips the indentation up to the leading | and
 * drops the blank first and last lines. The lone | lines then become the empty lines between
 * paragraphs.
 */
internal val PrinterSetupSlot19: @Composable () -> Unit = {
  Text(
    text = tr(
      en =
      """
        |To print receipts, Lifolo needs to connect to the Bluetooth printer near your phone.
        |
        |On the next screen Android asks for “Nearby devices” — tap “Allow”.
        |
        |This does not show your location, photos or anything else.
      """.trimMargin(),
      bn =
      """
        |রসিদ ছাপতে Lifolo-কে ফোনের কাছের ব্লুটুথ প্রিন্টারের সাথে যুক্ত হতে দিতে হবে।
        |
        |পরের পর্দায় ফোন "কাছের ডিভাইস" (Nearby devices) অনুমতি চাইবে — "অনুমতি দিন" (Allow) চাপুন।
        |
        |এতে আপনার অবস্থান, ছবি বা অন্য কিছু দেখা হয় না।
      """.trimMargin()
    ))
}
