/*
 * Emits one button per entry of section.actions, in list order. Each button has 12 dp rounded
 * corners and is wired to that action's own onClick, and an empty list draws nothing.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.garreto.blood.R

internal class DetailSectionActionRow(private val section: DetailSection) {
    @Composable
    operator fun invoke() {
      for (action in section.actions) {
        val icon = action.icon
        // Call actions get an outlined button, every other action a filled one.
        if (icon == null || icon != R.drawable.ic_call) {
          Button(
            onClick = action.onClick,
            shape = RoundedCornerShape(12.dp),
            content = { DetailSectionButtonContent(action = action)() }
          )
        } else {
          // Its content is the same non-busy ButtonContent as the filled branch, so only the
          // button frame differs.
          OutlinedButton(
            onClick = action.onClick,
            shape = RoundedCornerShape(12.dp),
            content = { DetailSectionOutlinedButtonContent(action = action)() }
          )
        }
      }
    }
}
