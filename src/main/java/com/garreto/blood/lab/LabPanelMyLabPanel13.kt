/*
 * Draws the body of the lab work frame, picking a screen from the work key's main section and a
 * variant from its sub section, with defaults when sub is null. The class holds the lab, the
 * permission ticks, the member and device flags, and Compose state shared with its caller for
 * orders, order errors and a reload counter. The code-opener and requests-tab callbacks add one to
 * that counter. The stock and visits screens receive its current value, so a bump recomposes them
 * with a new argument. Navigation leaves through go as a string route; for example, the visits
 * picker with a null sub and id 7 sends "visits/today?id=7".
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.invoice.BizInvoicesPanel
import com.garreto.blood.invoice.DayEndScreen
import com.garreto.blood.invoice.InvoiceFeatures
import com.garreto.blood.invoice.LabBillsTab
import com.garreto.blood.invoice.ReceiptsCsvExport
import com.garreto.blood.invoice.invOn
import com.garreto.blood.labstock.LabStockCan
import com.garreto.blood.labstock.LabStockNav
import com.garreto.blood.labstock.LabStockPane
import com.garreto.blood.pay.BizPayCard
import com.garreto.blood.rx.Lab
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.shop.offline.OffBiz
import com.garreto.blood.shop.offline.Offline
import com.garreto.blood.shop.offline.OfflineBizCard
import com.garreto.blood.shop.offline.OfflineOr
import com.garreto.blood.work.SegList
import com.garreto.blood.work.WorkKey
import com.garreto.blood.work.report.LabAccounts
import com.garreto.blood.work.report.MyDayPart

/** Work frame content of the lab panel, picked by the main and sub part of the work key. */
internal class LabPanelMyLabPanel13(
    private val lab: Lab?,
    private val ticks: Set<String>?,
    private val member: Boolean,
    private val device: Boolean,
    private val stockNav: LabStockNav,
    private val orders: MutableState<SegList<LabOrder>?>,
    private val ordersErr: MutableState<String?>,
    private val reload: MutableIntState
) {
    /**
     * Called like a composable function, so the caller can invoke the instance directly inside its
     * column.
     */
    @Composable
    operator fun invoke(
        scope: ColumnScope,
        key: WorkKey,
        go: Function1<String, Unit>
    ) {
        // With no lab nothing is drawn, so each branch below can use the lab's id, name, phone and
        // address without null checks.
        val ld = lab ?: return
        // Shared by the two branches that wrap their content in a Column: the offline counter card
        // and receipts.
        val pad = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
        // A main key not listed here falls to the empty else branch and draws nothing.
        when (key.main) {
            "counter" -> if (key.sub == "bill" || key.sub == null) {
                val canList = LabPage.canList(ticks)
                // Members outside desk mode get the bills tab directly; everyone else gets the
                // offline business card with OfflineOr around the opener.
                if (member && !Offline.isDesk()) {
                    // The opener appears only when the ticks allow listing; its callback raises
                    // reload, for example from 3 to 4.
                    if (canList) LabCodeOpener({ reload.value += 1 })
                    LabBillsTab(ld.id, "bill")
                } else {
                    androidx.compose.foundation.layout.Column(pad, verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top) {
                        OfflineBizCard("lab", ld.id, OffBiz(ld.name, ld.phone, ld.address))
                    }
                    OfflineOr("lab", ld.id, true) {
                        if (canList) LabCodeOpener({ reload.value += 1 })
                    }
                }
            } else {
                // For counter subs other than bill, the opener shows only when the lab invoice
                // feature is off and listing is allowed.
                if (!invOn(InvoiceFeatures.key("lab")) && LabPage.canList(ticks))
                    LabCodeOpener({ reload.value += 1 })
                // Same tab as the online branch, but it keeps the raw sub and is tagged "counter"
                // instead of "app".
                LabRequestsTab(orders.value, ordersErr.value, key.sub, {}, { reload.value += 1 }, true, "counter")
            }
            "accounts" -> LabAccounts(key.sub ?: "summary", ld.id, !member && !device)
            "online" -> LabRequestsTab(orders.value, ordersErr.value, key.sub ?: "new", {}, { reload.value += 1 }, true, "app")
            "stock" -> LabStockPane(key, go, LabStockCan.of(ticks), stockNav, reload.value)
            "tests" -> if (key.sub == "ranges") LabRangesScreen({}, true)
                else LabPricesScreen({}, if (!member && !device) { { go("settings/home") } } else null, true)
            "receipts" -> androidx.compose.foundation.layout.Column(pad, verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(12.dp)) {
                // A null or unlisted sub shows the full invoice panel.
                when (key.sub) {
                    "day" -> {
                        DayEndScreen("lab", ld.id)
                        // CSV export appears only when the viewer is neither a member nor a device
                        // session, the same check that accounts and tests use.
                        if (!member && !device) ReceiptsCsvExport("lab", ld.id)
                    }
                    "due" -> BizInvoicesPanel("lab", ld.id, dueOnly = true)
                    "payments" -> BizPayCard("lab", if (member || device) ld.id else null, false,
                        tr("Match the payments patients tell you about and see all payments.",
                            "রোগীর জানানো পেমেন্ট মেলানো আর সব পেমেন্ট।"),
                        "lab_pay_card")
                    "mine" -> MyDayPart("lab", ld.id)
                    else -> BizInvoicesPanel("lab", ld.id)
                }
            }
            "visits" -> CollectorVisitsPage(key.sub ?: "today", key.id, { id -> go("visits/${key.sub ?: "today"}${if (id == null) "" else "?id=$id"}") }, go, reload.value)
            else -> {}
        }
    }
}
