/*
 * Labels the dialog's dismiss button as back once an approver is chosen, or as cancel while none
 * is.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.DeskApproveButtonLabel(chosen: DeskPerson?) {
    Text(if (chosen != null) DeskText.back() else DeskText.cancel())
}
