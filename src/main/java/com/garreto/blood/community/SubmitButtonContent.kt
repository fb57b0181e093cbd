/*
 * Fills the answer submit button: ButtonContent gets the current busy flag, a label that tr picks
 * from English and Bengali text, and the send icon.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class SubmitButtonContent(private val busy: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        ButtonContent(busy.value, tr("Answer", "উত্তর দিন"), R.drawable.ic_send)
    }
}
