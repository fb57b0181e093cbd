package com.garreto.blood.invoice

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// One receipt row in the list; the open action is remembered per invoice and uid.
internal class MyReceiptsListItem(
    private val items: List<Invoice>,
    private val asUid: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within items.
        val e = items[index]
        // Remembered per invoice and uid, so the same action object is reused across
        // recompositions until either changes.
        val onOpenItem = remember(e, asUid) { MyReceiptsListRowAction(e, asUid) }
        InvoiceRow(e, isBangla = true, onOpen = onOpenItem)
    }
}
