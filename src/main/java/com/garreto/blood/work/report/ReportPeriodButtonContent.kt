/*
 * Builds the period button's label by passing the selected period key and the optional from/to
 * bounds to ShopAccounts.rangeText.
 */
package com.garreto.blood.work.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.shop.accounts.ShopAccounts

/** Label of the period button: the selected range with a calendar icon. */
@Composable
internal fun RowScope.ReportPeriodButtonContent(
    p: MutableState<String>,
    from: MutableState<Long?>,
    to: MutableState<Long?>,
) {
    // Reading the three `.value`s here makes the label recompose whenever the period or either
    // bound changes.
    ButtonContent(
        false,
        ShopAccounts.rangeText(p.value, from.value, to.value),
        R.drawable.ic_calendar_month,
    )
}
