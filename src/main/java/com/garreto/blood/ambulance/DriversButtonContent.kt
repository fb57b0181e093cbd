/*
 * Draws the body of a row-scoped button for one ambulance, passing its drivers through
 * driversButton with a group icon to the shared ButtonContent.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent

class DriversButtonContent(
  private val ambulance: Ambulance
) {
  @Composable
  operator fun RowScope.invoke() {
    ButtonContent(false, driversButton(ambulance.drivers), R.drawable.ic_group_round)
  }
}
