/*
 * Renders a full-width outlined button that starts a new supplier. It writes a fresh Supplier into
 * the editing state that the caller shares with this instance.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.tr

/** Button handler that opens the new-supplier form. */
class AddSupplierButton(private val editing: MutableState<Supplier?>) {
    @Composable
    operator fun invoke() {
        // The lambda is remembered without keys because it captures only this instance's editing
        // state. Each click replaces any supplier being edited with a new Supplier whose two
        // arguments are empty.
        val onClickNew = remember<() -> Unit> { { editing.value = Supplier("", "") } }
        // The supplier_add test tag lets UI tests find this button.
        OutlinedButton(onClickNew, modifier = Modifier.fillMaxWidth(1.0f).testTag("supplier_add")) { androidx.compose.material3.Text(tr("New supplier", "নতুন সাপ্লায়ার")) }
    }

}
