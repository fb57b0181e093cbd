/*
 * Shows the Send label for the report button, passing the current busy value to ButtonContent.
 */
package com.garreto.blood.calls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
fun RowScope.CallReportSendContent(busy: MutableState<Boolean>) {
  val isBusy = busy.value
  ButtonContent(isBusy, tr("Send", "পাঠান"))
}
