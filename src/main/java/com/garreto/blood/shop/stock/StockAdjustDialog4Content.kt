/*
 * Fills the Save button with `ButtonContent`, passing it the live busy flag from the shared holder
 * and the translated "Save" label.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class StockAdjustDialog4Content(
    private val busyDelegate: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(r: RowScope) {
        ButtonContent(
            busyDelegate.value,
            tr("Save", "সেভ"),
            null
        )
    }
}
