/*
 * Fills the range filter button with a tune icon and a label made of the filter word plus the
 * current period and date range.
 */
package com.garreto.blood.shop.accounts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

internal class RangeFilterButtonContent(private val period: MutableState<String>, private val from: MutableState<Long?>, private val to: MutableState<Long?>) {
    @Composable
    fun RowScope.Content() {
        ButtonContent(
            false,
            tr("Filter", "ফিল্টার") + " · " + ShopAccounts.rangeText(period.value, from.value, to.value),
            R.drawable.ic_tune,
        )
    }
}
