/*
 * Fills the save button with a Save label in English and Bengali, passing busy's current value as
 * ButtonContent's first argument, so every change to busy recomposes this content.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class SaveButtonContent(
    private val busy: MutableState<Boolean>
) {
    @Composable
    internal operator fun RowScope.invoke() {
        ButtonContent(
            busy.value,
            tr("Save", "সেভ করুন")
        )
    }
}
