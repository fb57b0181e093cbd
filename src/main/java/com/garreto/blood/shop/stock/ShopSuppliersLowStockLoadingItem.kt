/*
 * Builds a lazy-list item that shows a loading box only while no error message is set.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.LoadingBox

internal fun lowStockLoadingItem(errorMsg: MutableState<String?>): @Composable LazyItemScope.() -> Unit = {
    if (errorMsg.value == null) LoadingBox()
}
