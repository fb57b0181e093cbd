/*
 * Shows the active filter count as plain text in a row, formatted through num.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.num

@Composable
internal fun RowScope.FilterCountBadge(filterCount: Int) {
    Text(num(filterCount))
}
