/*
 * Wraps the error message state as lazy-list item content. ErrorText receives the current value,
 * which may be null, each time the item composes.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ErrorText

@Composable
private fun SuppliersErrorTextItem(errorMsg: MutableState<String?>): @Composable LazyItemScope.() -> Unit {
    val l: @Composable LazyItemScope.() -> Unit = {
        ErrorText(errorMsg.value)
    }
    return l
}
