/*
 * Fills the confirm button with the close label, passing busy to ButtonContent so its content
 * follows the request state.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent

internal class ChamberDaysPartKtCloseDayDialog3Button(private val busy: MutableState<Boolean>) {
    @Composable
 operator fun invoke(rowScope: RowScope) {
 ButtonContent(busy.value, ChamberDaysText.close())
    }
}
