/*
 * Supplies the confirm button's row content as a composable function object built around a busy
 * flag that the caller owns.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/** The confirm button of [ChamberFeeDialog], extracted to another class. */
private class ChamberFeeButton(
    private val busyState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {

  @Composable
  override fun invoke(rowScope: RowScope) {
    // Reading busyState.value here makes the button recompose when the save action toggles the
    // flag.
    ButtonContent(busyState.value, tr("Give receipt", "রসিদ দিন"))
  }
}
