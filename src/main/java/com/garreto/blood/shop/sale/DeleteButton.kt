/*
 * Renders a cancel button that closes the delete confirmation by setting the shared deleting row
 * to null; it is disabled while busy is true, so a running delete cannot be dismissed.
 */
package com.garreto.blood.shop.sale

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton

internal class DeleteButton(
    private val deleting: MutableState<SaleRow?>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = { deleting.value = null },
            enabled = !busy.value,
        ) {
            ButtonContent(false, tr("Cancel", "বাতিল"))
        }
    }
}
