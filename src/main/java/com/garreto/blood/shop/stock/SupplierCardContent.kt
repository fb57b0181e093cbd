/*
 * Draws one supplier card and wires its edit and delete actions to the shared editing and deleting
 * states. When the supplier's key equals firstUnlisted, a small semibold section title comes
 * first. The selected flag and open callback pass through from the caller unchanged.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Card layout hook that adds the special section header before the first Unlisted supplier card. */
class SupplierCardContent(private val firstUnlisted: String, private val editing: MutableState<Supplier?>,
    private val deleting: MutableState<Supplier?>) {
    @Composable
    operator fun invoke(supplier: Supplier, selected: Boolean, open: () -> Unit) {
        // Only the card whose key matches firstUnlisted gets the header, and if no key matches, no
        // header appears. The title carries the suppliers_unlisted test tag.
        if (supplier.key == firstUnlisted)
            Text(SupplierText.unlistedTitle(), modifier = Modifier.padding(top = 8.dp).testTag("suppliers_unlisted"),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall)
        // Both lambdas are keyed on supplier, so once this slot shows another supplier, edit and
        // delete target it rather than the previous one.
        val onEdit = remember<() -> Unit>(supplier) { { editing.value = supplier } }
        val onDelete = remember<() -> Unit>(supplier) { { deleting.value = supplier } }
        SupplierCard(supplier, selected, open, onEdit, onDelete)
    }

}
