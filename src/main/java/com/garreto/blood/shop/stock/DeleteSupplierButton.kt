/*
 * Renders a text button labelled SupplierText.cancel() that sets the shared deleting state to
 * null, dropping the pending supplier deletion.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.TextButton

/** Dismiss button that clears the pending supplier deletion; disabled while busy. */
class DeleteSupplierButton(private val deleting: MutableState<Supplier?>, private val busy: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // Remembered without keys because deleting is fixed for this instance.
        val onClickDelete = remember<() -> Unit> { { deleting.value = null } }
        // The button is disabled while busy is true, so the pending deletion stays set during that
        // time.
        TextButton(onClickDelete, enabled = !busy.value) { androidx.compose.material3.Text(SupplierText.cancel()) }
    }

}
