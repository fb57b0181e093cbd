/*
 * Renders the pharmacy counts report. PharmacyCountsPart asks ReportScreen for the
 * "pharmacy_counts" report, passing the shop id as extra input. It hands the JSONObject that its
 * content lambda receives to PharmacyCountsContent. That body reads the "orders", "daily" and
 * "counters" parts with opt calls. It feeds each part to shared report composables in a fixed
 * order: tiles, online rows, shop rows, per-day bars, daily finds, then a note.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.ambulance.MiniBars
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.work.report.LocalReportPeriod
import com.garreto.blood.work.report.ReportDaily
import com.garreto.blood.work.report.ReportRows
import com.garreto.blood.work.report.ReportScreen
import com.garreto.blood.work.report.ReportTiles
import com.garreto.blood.work.report.ReportViews
import org.json.JSONObject

/**
 * Pharmacy counts report body: KPI tiles, online / shop order rows,
 * orders per day and finds per day.
 */
@Composable
fun PharmacyCountsContent(d: JSONObject) {
    val sectionTitle: @Composable (String) -> Unit = { Text(it) }
    // optJSONObject yields null when "orders" is missing or not an object, so both row sections
    // then receive null through the safe calls.
    val orders = d.optJSONObject("orders")
    ReportTiles(PharmacyCountsView.tiles(d))

    Column(Modifier.fillMaxWidth().testTag("counts_online"),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        sectionTitle(PharmacyCountsText.INSTANCE.online())
        // Only online orders list the photo row; shop orders pass hasOnline = false.
        ReportRows(PharmacyCountsView.rows(orders?.optJSONObject("online"), hasOnline = true))
    }
    Column(Modifier.fillMaxWidth().testTag("counts_shop"),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        sectionTitle(PharmacyCountsText.INSTANCE.shop())
        ReportRows(PharmacyCountsView.rows(orders?.optJSONObject("shop"), hasOnline = false))
    }

    val perDay = PharmacyCountsView.perDay(d)
    // An empty result skips the whole orders-per-day section, including its title.
    if (perDay.isNotEmpty()) {
        sectionTitle(PharmacyCountsText.INSTANCE.perDayOrders())
        MiniBars(perDay, days = ReportViews.days(d.optJSONArray("daily")),
            period = LocalReportPeriod.current)
    }

    // This is null when "counters" is absent, and ReportDaily then gets a null array.
    val counters = d.optJSONObject("counters")
    ReportDaily(counters?.optJSONArray("days"), "finds",
        title = PharmacyCountsText.INSTANCE.perDayFinds())

    SmallNote(PharmacyCountsText.INSTANCE.note())
}

/** Report screen for the pharmacy counts of the given shop. */
@Composable
fun PharmacyCountsPart(shopId: String) {
    // JSONObject.put returns the same object, so the request extra holding the shop id is built in
    // one expression.
    ReportScreen("pharmacy_counts", extra = org.json.JSONObject().put("shopId", shopId),
        content = { PharmacyCountsContent(it) })
}
