/*
 * Wraps a composable add button as LazyItemScope item content so it can be placed in a lazy list.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun SuppliersAddButtonItem(addButton: @Composable () -> Unit): @Composable LazyItemScope.() -> Unit {
    val l: @Composable LazyItemScope.() -> Unit = {
        addButton()
    }
    return l
}
