/*
 * Renders the back button's content by passing the current busy flag and the imBack label to
 * ButtonContent. Reading busy.value inside a composable makes this content recompose whenever busy
 * changes.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.ui.ButtonContent

internal class SafetyCardButtonLambda(
    internal val busy: MutableState<Boolean>,
) {
    @Composable
    fun invoke(rowScope: RowScope) {
        ButtonContent(
            busy.value,
            SafetyText.imBack(),
        )
    }
}
