/*
 * Fills the confirm button's row through ButtonContent, passing busy and the label so that shared
 * component decides how the busy state looks.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.garreto.blood.core.ui.ButtonContent

internal class AskDialogYesButtonContent(
    private val busy: Boolean,
    private val yes: String,
) {
    @Composable
    fun RowScope.Content() {
        ButtonContent(
            busy,
            yes
        )
    }
}
