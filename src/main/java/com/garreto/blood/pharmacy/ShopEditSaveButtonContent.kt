/*
 * Fills the save button with a translated "Save" caption and the current busy flag.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

class ShopEditSaveButtonContent(private val busy: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading busy.value here makes the button content redraw whenever the save starts or
        // finishes.
        ButtonContent(busy.value, tr("Save", "সেভ করুন"))
    }
}
