/*
 * Renders a localized hours-before label for an advance row, passing h through num for the second
 * variant.
 */
package com.garreto.blood.pay

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

@Composable
internal fun PayBusinessChamberAdvanceRowText2(h: Int) {
  Text(tr("$h h before", num(h) + " \u0998\u09a3\u09cd\u099f\u09be \u0986\u0997\u09c7"))
}
