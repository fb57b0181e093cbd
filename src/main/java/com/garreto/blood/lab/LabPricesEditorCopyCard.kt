/*
 * Shows the shared ShopCopyCard with the "lab" key as one lazy list item and hands onCopied on to
 * it.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garreto.blood.shop.stock.ShopCopyCard

internal class LabPricesEditorCopyCard(
    private val onCopied: () -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val onCopied = onCopied
        ShopCopyCard("lab", onCopied)
    }
}
