/*
 * Produces lazy-list item content that shows LoadingBox only while errorMsg is null. Once an error
 * is set, this item renders nothing.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.LoadingBox

@Composable
private fun SuppliersLoadingItem(errorMsg: MutableState<String?>): @Composable LazyItemScope.() -> Unit {
    val l: @Composable LazyItemScope.() -> Unit = {
        val err = errorMsg.value
        if (err == null) LoadingBox()
    }
    return l
}
