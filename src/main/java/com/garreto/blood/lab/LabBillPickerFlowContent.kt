/*
 * Adds up to two quick-pick chips to a flow row. One fills the home-sample fee and the other fills
 * a discount worked out from the subtotal. Each chip hands a string to its callback.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.Money
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.invoice.InvoiceText

/** Extra quick picks for the bill: the home-sample fee and the discount percentage. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.LabBillPickerFlowContent(
    home: Int?,
    onFee: (String) -> Unit,
    pct: Int?,
    subtotal: Double,
    onDisc: (String) -> Unit
) {
    // A null home fee leaves this chip out. The fee goes to onFee as a plain integer string.
    home?.let {
        SmallAction(tr("Home sample fee ${LabPriceText.taka(it)}", "বাসা থেকে নমুনা ${LabPriceText.taka(it)}"), R.drawable.ic_home_health, { onFee(it.toString()) })
    }
    // Both pct and a positive subtotal are needed, so a subtotal of 0 shows no chip. Money.pct
    // turns the percentage into an amount, which InvoiceText.qty formats for onDisc.
    pct?.takeIf { subtotal > 0 }?.let {
        SmallAction(tr("Your $it% discount", "তালিকার ${num(it)}% \u099b\u09be\u09a1\u09bc"), R.drawable.ic_payments, { onDisc(InvoiceText.qty(Money.pct(subtotal, it.toDouble()), false)) })
    }
}
