/*
 * Sends the car id picked in StaffMoveForm to onMove when tapped.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton

@Composable
fun StaffMoveGoButton(busy: Boolean, pick: MutableState<String?>,onMove: (String) -> Unit) {
  // Disabled while busy or before any pick; the let still skips onMove if pick is null.
  TextButton({ pick.value?.let { onMove(it) } },Modifier.heightIn(min = 48.dp).testTag("staff_move_go"),
    enabled = !busy && pick.value != null) { ButtonContent(busy, StaffWords.move()) }
}
