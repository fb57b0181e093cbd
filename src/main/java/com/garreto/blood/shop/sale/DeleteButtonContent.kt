/*
 * Draws the delete button's label, passing the shared busy flag to ButtonContent so the label can
 * reflect a running delete; being a RowScope extension, it must be called inside a Row.
 */
package com.garreto.blood.shop.sale

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class DeleteButtonContent(private val busy: MutableState<Boolean>) {
    @Composable
    fun RowScope.Content() {
        ButtonContent(busy.value, tr("Delete", "মুছুন"))
    }
}
