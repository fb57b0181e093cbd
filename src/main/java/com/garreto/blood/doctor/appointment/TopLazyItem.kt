/*
 * Renders the given header content as a lazy list item, adding nothing around it.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.TopLazyItem(
    top: @Composable () -> Unit
) {
    top()
}
