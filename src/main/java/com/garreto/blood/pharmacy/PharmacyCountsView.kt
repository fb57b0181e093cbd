package com.garreto.blood.pharmacy

import com.garreto.blood.work.report.ReportTile
import com.garreto.blood.work.report.ReportViews
import org.json.JSONObject

/*
 * The counts view: the count grid, the outcome ledger and the per-day
 * series, built from the report JSON.
 */
object PharmacyCountsView {
    private val T = PharmacyCountsText.INSTANCE

    /** Online plus shop orders for each day. */
    fun perDay(d: JSONObject): List<Int> =
        ReportViews.objs(d.optJSONArray("daily")).map { o ->
            o.optInt("online") + o.optInt("shop")
        }

    /** The orders ledger as label/value rows; the photo row only when online. */
    fun rows(t: JSONObject?, hasOnline: Boolean): List<Pair<String, String>> = listOf(
        (if (hasOnline) T.delivered() else T.given()) to ReportViews.n(t, "delivered"),
        T.cancelled() to ReportViews.n(t, "cancelled"),
        T.withdrawn() to ReportViews.n(t, "withdrawn"),
        T.expired() to ReportViews.n(t, "expired"),
        T.open() to ReportViews.n(t, "open"),
        if (hasOnline) T.photo() to ReportViews.n(t, "photo") else null
    ).filterNotNull()

    /** The count grid: orders · acceptance wait · finds · poster scans. */
    fun tiles(d: JSONObject): List<ReportTile> {
        val t = d.optJSONObject("orders")
        val c = d.optJSONObject("counters")
        // "accept" and "finds" sit inside "counters"; without counters both are null.
        val acc = c?.optJSONObject("accept")
        val f = c?.optJSONObject("finds")
        // "—" when there is no accept block or avgMin is absent or null; otherwise optLong reads
        // it as whole minutes, so 4.7 shows as 4.
        val avg = if (acc == null || !acc.has("avgMin") || acc.isNull("avgMin")) "—"
        else T.minutes(acc.optLong("avgMin"))
        // Always seven tiles in this order; a missing orders, counters or finds block still yields
        // its tiles, read from null.
        return listOf(
            ReportTile(T.onlineIn(), ReportViews.n(t?.optJSONObject("online"), "received"), "online"),
            ReportTile(T.shopIn(), ReportViews.n(t?.optJSONObject("shop"), "received"), "shop"),
            ReportTile(T.avgTake(), avg, "avg_min"),
            ReportTile(T.soon(), ReportViews.n(acc, "soon"), "soon"),
            ReportTile(T.findsIn(), ReportViews.n(f, "received"), "finds"),
            ReportTile(T.findsAnswered(), ReportViews.n(f, "answered"), "finds_answered"),
            ReportTile(T.scans(), ReportViews.n(d, "posterScans"), "scans")
        )
    }
}
