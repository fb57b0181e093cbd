/*
 * Like TopLazyItem, this renders the header content as a lazy list item unchanged.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.TopLazyItemAlt(
    top: @Composable () -> Unit
) {
    top()
}
