/*
 * Builds the composable lambda that fills the pharmacy panel's work area. Given a work key and a
 * navigation callback, it picks content by the key's main segment and then its sub segment. The
 * orders, error, home and reload holders belong to the caller: this code reads orders and home,
 * and answers refresh requests by bumping the reload counter. Some extras appear only when neither
 * member nor device is set. An unknown main segment renders nothing.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.invoice.BizInvoicesPanel
import com.garreto.blood.invoice.DayEndScreen
import com.garreto.blood.invoice.ReceiptsCsvExport
import com.garreto.blood.pay.BizPayCard
import com.garreto.blood.rx.MissedDialog
import com.garreto.blood.rx.PharmOrder
import com.garreto.blood.rx.PharmacyHome
import com.garreto.blood.shop.accounts.ShopAccountsScreen
import com.garreto.blood.shop.offline.OffBiz
import com.garreto.blood.shop.offline.Offline
import com.garreto.blood.shop.offline.OfflineBizCard
import com.garreto.blood.shop.offline.OfflineOr
import com.garreto.blood.shop.sale.CounterSaleCard
import com.garreto.blood.shop.sale.PharmacySalesList
import com.garreto.blood.shop.sale.PharmacySalesLite
import com.garreto.blood.shop.stock.LowStockContent
import com.garreto.blood.shop.stock.NostockPendingDialog
import com.garreto.blood.shop.stock.PurchaseContent
import com.garreto.blood.shop.stock.StockItemsContent
import com.garreto.blood.shop.stock.SuppliersContent
import com.garreto.blood.work.SegList
import com.garreto.blood.work.StaffSession
import com.garreto.blood.work.WorkKey
import com.garreto.blood.work.WorkSegs
import com.garreto.blood.work.report.MyDayPart
import com.garreto.blood.work.report.PhonePart
import com.garreto.blood.work.report.StaffShiftsPart

/** Work area content of the pharmacy panel, chosen by the work key's main and sub segment. */
internal fun myPharmacyPanelWork(
    s: Pharmacy?,
    at: MutableState<WorkKey>,
    orders: MutableState<SegList<PharmOrder>?>,
    ordersErr: MutableState<String?>,
    reload: MutableIntState,
    invPharmacy: Boolean,
    member: Boolean,
    device: Boolean,
    home: MutableState<PharmacyHome?>,
): @Composable ColumnScope.(WorkKey, (String) -> Unit) -> Unit = work@{ k, go ->
    // Remember which work key is shown
    LaunchedEffect(k) { at.value = k }
    // The early return comes after the LaunchedEffect, so the shown key is still recorded while no
    // pharmacy is loaded; the area just stays empty.
    if (s == null) return@work
    val pad = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
    // A remembered no-op string callback, so the orders panes below get the same instance on every
    // recomposition.
    val ignore = remember { { _: String -> } }
    when (k.main) {
        "accounts" -> {
            when (k.sub) {
                "staff" -> StaffShiftsPart("pharmacy", s.id)
                "calls" -> PhonePart("pharmacy", s.id)
                "orders" -> PharmacyCountsPart(s.id)
                else -> Column(pad, verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    ShopAccountsScreen(sub = k.sub.orEmpty(), bizId = s.id)
                }
            }
        }
        "finder" -> {
            Column(pad.testTag("pharm_finds")) {
                // Refresh only increments the shared counter; whatever observes that counter does
                // the actual reload.
                val onRefresh = remember { { reload.intValue += 1 } }
                val answered = k.sub == "answered"
                // The finder settings link appears only when neither member nor device is set. It
                // is keyed on go, so a new navigation callback rebuilds the lambda.
                val onSettings = if (!member && !device) {
                    remember(go) { { go("settings/finder") } }
                } else {
                    null
                }
                PharmacyFindRequests(onRefresh, answered, false, onSettings)
            }
        }
        "online" -> {
            // Only "cancelled" shows the closed-orders list. Any other sub, including null, goes
            // to the live pane, which falls back to the "new" segment.
            if (k.sub == "cancelled") {
                Column(pad) {
                    PharmacyClosedOrders(orders.value, ordersErr.value, WorkSegs.CANCELLED, "online")
                }
            } else {
                PharmacyOrdersPane(
                    orders.value,
                    ordersErr.value,
                    k.sub ?: "new",
                    ignore,
                    {},
                    remember { { reload.intValue += 1 } },
                    null,
                    k.sub ?: "new",
                    "online",
                )
            }
        }
        "receipts" -> {
            Column(pad, verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // For "payments", the id argument is null when neither member nor device is set,
                // and the pharmacy id otherwise. Unknown subs show every invoice, while "due"
                // passes dueOnly.
                when (k.sub) {
                    "day" -> {
                        DayEndScreen("pharmacy", s.id)
                        // The CSV export sits under the day-end screen only when neither member
                        // nor device is set.
                        if (!member && !device) {
                            ReceiptsCsvExport("pharmacy", s.id)
                        }
                    }
                    "due" -> BizInvoicesPanel("pharmacy", s.id, dueOnly = true)
                    "mine" -> MyDayPart("pharmacy", s.id)
                    "payments" -> BizPayCard(
                        "pharmacy",
                        if (!member && !device) null else s.id,
                        subtitle = tr(
                            "Match the payments customers tell you about and see all payments.",
                            "ক্রেতার জানানো পেমেন্ট মেলানো আর সব পেমেন্ট।",
                        ),
                        testTag = "pharm_pay_card",
                    )
                    else -> BizInvoicesPanel("pharmacy", s.id)
                }
            }
        }
        "stock" -> {
            when (k.sub) {
                "missed" -> {
                    // The missed list comes from the home state, so a loading box shows until home
                    // has been fetched.
                    val h = home.value
                    if (h != null) {
                        MissedDialog(h.missed, true, remember { { reload.intValue += 1 } })
                    } else {
                        LoadingBox()
                    }
                }
                "pending" -> NostockPendingDialog(embedded = true, onDismiss = remember { {} })
                "suppliers" -> SuppliersContent()
                "buy" -> PurchaseContent()
                "low" -> {
                    // The shortcut to stock/buy is offered only when the staff session grants
                    // "purchase"; otherwise LowStockContent gets null.
                    val onBuy = if (StaffSession.can("purchase")) {
                        remember(go) { { go("stock/buy") } }
                    } else {
                        null
                    }
                    LowStockContent(onBuy = onBuy)
                }
                "transfers" -> Column(pad) {
                    StockTransfersPart()
                }
                else -> StockItemsContent()
            }
        }
        "counter" -> {
            // Pickup reuses the orders pane in shop mode, limited to pickup stages, and focuses
            // the order whose id the work key carries.
            when (k.sub) {
                "pickup" -> PharmacyOrdersPane(
                    orders.value,
                    ordersErr.value,
                    "new",
                    ignore,
                    {},
                    remember { { reload.intValue += 1 } },
                    null,
                    mode = "shop",
                    stages = WorkSegs.PICKUP_STAGES,
                    focusId = k.id,
                )
                "today" -> Column(pad, verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    PharmacySalesLite()
                    PharmacySalesList(invPharmacy)
                }
                else -> Column(pad, verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    PharmacySellTools(remember { { reload.intValue += 1 } })
                    // Members off the desk get the sale card directly. Everyone else gets the
                    // offline business card, with the sale card passed inside OfflineOr.
                    if (member && !Offline.isDesk()) {
                        CounterSaleCard(invPharmacy = invPharmacy)
                    } else {
                        // OffBiz is built from the pharmacy's own name, phone and address.
                        OfflineBizCard("pharmacy", s.id, OffBiz(s.name, s.phone, s.address))
                        OfflineOr("pharmacy", s.id) {
                            CounterSaleCard(invPharmacy = invPharmacy)
                        }
                    }
                }
            }
        }
        else -> {}
    }
}
