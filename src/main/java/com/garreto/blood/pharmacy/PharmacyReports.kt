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
    // Either orders section may be missing; the safe calls below then pass null rows rather than
    // failing.
    val orders = d.optJSONObject("orders")
    ReportTiles(PharmacyCountsView.tiles(d))

    // UI tests find this section by the "counts_online" tag, so renaming it breaks them.
    Column(Modifier.fillMaxWidth().testTag("counts_online"),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        sectionTitle(PharmacyCountsText.online())
        // Only online orders list per-type rows; shop orders pass withTypes = false.
        ReportRows(PharmacyCountsView.rows(orders?.optJSONObject("online"), withTypes = true))
    }
    Column(Modifier.fillMaxWidth().testTag("counts_shop"),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        sectionTitle(PharmacyCountsText.shop())
        ReportRows(PharmacyCountsView.rows(orders?.optJSONObject("shop"), withTypes = false))
    }

    val perDay = PharmacyCountsView.perDay(d)
    // The title and bars are skipped together when there is no per-day data, so no empty heading
    // shows.
    if (perDay.isNotEmpty()) {
        sectionTitle(PharmacyCountsText.perDayOrders())
        // Day labels come from the "daily" array, not from perDay.
        MiniBars(perDay, days = ReportViews.days(d.optJSONArray("daily")),
            period = LocalReportPeriod.current)
    }

    val counters = d.optJSONObject("counters")
    ReportDaily(counters?.optJSONArray("days"), "finds",
        label = PharmacyCountsText.perDayFinds())

    SmallNote(PharmacyCountsText.note())
}

/** Report screen for the pharmacy counts of the given shop. */
@Composable
fun PharmacyCountsPart(shopId: String) {
    // Both parameter sets carry the same shop id.
    ReportScreen("pharmacy_counts", params = org.json.JSONObject().put("shopId", shopId),
        params2 = mapOf("kind" to "pharmacy", "bizId" to shopId),
        content = { PharmacyCountsContent(it) })
}
