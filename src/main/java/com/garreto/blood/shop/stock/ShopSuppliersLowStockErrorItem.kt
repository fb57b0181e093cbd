/*
 * Builds a lazy-list item that shows errorMsg through ErrorText, read at composition so later
 * changes recompose it.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ErrorText

internal fun lowStockErrorItem(errorMsg: MutableState<String?>): @Composable LazyItemScope.() -> Unit = {
    ErrorText(errorMsg.value)
}
