/*
 * Binds a composable footer to a fixed query so a lazy list item slot can render it.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class SearchPickFooterItem(
    private val footer: @Composable (String) -> Unit,
    private val query: String,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        footer(query)
    }
}
