/*
 * Shows a request's fee lines in a fixed order through HomeLine, with amounts formatted by
 * HomeMoney. The services sum and the total come in from the caller and are shown as given, not
 * recomputed here.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Fee breakdown of a home request: services, optional night and travel fees, and the total.
@Composable
internal fun ColumnScope.HomeTotals(
    sum: Double,
    night: Boolean,
    p: HomePro,
    total: Double,
    allPriced: Boolean,
) {
    HomeLine(
        HomeBookText.services(),
        HomeMoney.tk(sum),
    )
    // The night line depends only on the night flag, so it shows even when p.nightFee is zero.
    if (night) {
        HomeLine(
            HomeBookText.night(),
            HomeMoney.tk(p.nightFee),
        )
    }
    // The travel line is hidden when the fee is zero or negative.
    if (p.travelFee > 0) {
        HomeLine(
            HomeBookText.travel(),
            HomeMoney.tk(p.travelFee),
        )
    }
    // This is the only line drawn bold, larger and with a divider, and its tag lets tests find it.
    HomeLine(
        HomeBookText.total(),
        HomeMoney.tk(total),
        bold = true,
        size = 16,
        divider = true,
        tag = "home_total",
    )
    // This note is shown only when allPriced is false, below the total.
    if (!allPriced) {
        Text(
            text = HomeBookText.unpriced(),
            fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    // Shown only when p has a positive night fee that the night line above did not list, that is
    // when night is false.
    if (p.nightFee > 0 && !night) {
        Text(
            text = HomeBookText.nightNote(p.nightFee),
            fontSize = 13.sp,
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
