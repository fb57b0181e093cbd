/*
 * Supplies the pay-due confirm button's "Collect" label and passes busy through to ButtonContent.
 */
package com.garreto.blood.invoice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

@Composable
fun RowScope.PayDueDialogButtonContent(busy: MutableState<Boolean>) {
    ButtonContent(busy.value, tr("Collect", "নিলাম"))
}
