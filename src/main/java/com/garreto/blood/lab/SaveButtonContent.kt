/*
 * Draws the Save button's label and check-circle icon, passing busy.value so the content
 * recomposes when a save starts or ends.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class SaveButtonContent(
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        ButtonContent(
    busy = busy.value,
    label = tr("Save", "সেভ করুন"),
    icon = R.drawable.ic_check_circle
)
    }
}
