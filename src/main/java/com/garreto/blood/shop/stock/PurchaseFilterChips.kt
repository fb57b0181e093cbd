/*
 * Shows two mutually exclusive chips in the purchase form's FlowRow that switch between paying in
 * cash and keeping the amount as due. Both write through the caller's MutableState holders, so the
 * parent form reads the choice from the same objects.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** Paid-cash / due filter chips of the purchase form. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.PurchaseFilterChips(
    keepDueDelegate: MutableState<Boolean>,
    supplierErrDelegate: MutableState<String?>,
) {
    // Delegating to the passed holders makes the assignments inside the click lambdas update the
    // caller's state directly.
    var keepDue by keepDueDelegate
    var supplierErr by supplierErrDelegate
    // Selected whenever keepDue is false; clicking it also clears supplierErr.
    FilterChip(
        selected = !keepDue,
        onClick = {
            keepDue = false
            supplierErr = null
        },
        label = { Text(PurchaseText.paidCash(), style = MaterialTheme.typography.labelMedium) },
        modifier = Modifier.heightIn(min = 48.dp).testTag("buy_paid_cash"),
    )
    // Choosing due leaves supplierErr as it is, so an existing error stays visible until the
    // supplier is edited or cash is chosen.
    FilterChip(
        selected = keepDue,
        onClick = { keepDue = true },
        label = { Text(PurchaseText.paidDue(), style = MaterialTheme.typography.labelMedium) },
        modifier = Modifier.heightIn(min = 48.dp).testTag("buy_paid_due"),
    )
}
