/*
 * Renders the withdraw button's label, reading busy.value during composition so the label
 * recomposes whenever WithdrawDialogJob changes the flag.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class WithdrawDialogButtonText(private val busy: MutableState<Boolean>) {
  @Composable
  operator fun invoke(rowScope: RowScope) {
    ButtonContent(busy.value, tr("Take back", "ফিরিয়ে নিন"))
  }
}
