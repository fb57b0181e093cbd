/*
 * Fills the cancel dialog's confirm button by passing the caller's busy flag and the bilingual
 * label to ButtonContent.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class LabCancelDialog3Button(private val busy: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() { ButtonContent(busy.value, tr("Can't do it", "করতে পারব না")) }
}
