/*
 * Fills a button row by passing a busy flag and two label strings to the shared ButtonContent.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
internal fun RowScope.HomeReportButtonContent(
    busyDelegate: MutableState<Boolean>,
) {
  // Reading the flag here makes the button recompose whenever the submit step flips busy.
  val busy by busyDelegate
  ButtonContent(busy, tr("Report", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f"))
}
