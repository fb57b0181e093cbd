/*
 * Renders the cart's two action buttons inside a flow row and sends their clicks to
 * CounterSaleCardSell and CounterSaleCardClear. The caller's state is passed as MutableState and
 * MutableIntState holders rather than plain values, so those functions can write back to the same
 * state the screen reads. The buttons themselves read only lines and busy to decide what to show.
 */
package com.garreto.blood.shop.sale

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.work.PrimaryAction
import kotlinx.coroutines.CoroutineScope

/** Submit and clear actions shown under the cart. */
@Composable
fun FlowRowScope.CounterSaleCartActions(
    bad: Boolean,
    inv: Boolean,
    stockMode: Boolean,
    scope: CoroutineScope,
    bill: PosBill?,
    context: Context,
    lines: MutableState<List<PosLine>>,
    busy: MutableState<Boolean>,
    billType: MutableState<BillType>,
    billV: MutableState<String>,
    custName: MutableState<String>,
    custPhone: MutableState<String>,
    method: MutableState<PayMethod>,
    given: MutableState<String>,
    txRef: MutableState<String>,
    errorMsg: MutableState<String?>,
    shop: String?,
    restored: MutableState<Boolean>,
    reload: MutableIntState,
) {
    // Every argument reaches CounterSaleCardSell unchanged. The last two positional values given
    // to PrimaryAction are busy.value and a flag that is true only when the cart has lines and bad
    // is false: two lines with bad false gives true, while an empty cart gives false.
    PrimaryAction(
        tr("Record sale", "বিক্রি লিখুন"), R.drawable.ic_payments, onClick = {
            CounterSaleCardSell(
                bad,
                inv,
                stockMode,
                scope,
                lines,
                busy,
                billType,
                billV,
                custName,
                custPhone,
                method,
                given,
                txRef,
                errorMsg,
                bill,
                context,
                shop,
                restored,
                reload,
            )
        }, Modifier.testTag("sale_submit"), busy.value, lines.value.isNotEmpty() && !bad
    )
    // For an empty cart the clear button is not composed at all, so the sale_clear tag exists only
    // while there are lines.
    if (lines.value.isNotEmpty()) {
        // The trailing argument is !busy.value, so this button gets false whenever busy is true
        // and true again once busy is cleared.
        TextButton(
            onClick = {
                CounterSaleCardClear(
                    shop,
                    lines,
                    billV,
                    custName,
                    custPhone,
                    given,
                    txRef,
                    method,
                    restored,
                )
            },
            Modifier
                .heightIn(min = 48.dp)
                .testTag("sale_clear"),
            !busy.value
        ) { Text(tr("Clear", "সাফ করুন")) }
    }
}
