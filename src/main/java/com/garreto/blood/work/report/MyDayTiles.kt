/*
 * Turns one day's JSON response into the tiles shown for that day. The pharmacy set is used when
 * kind is "pharmacy", and the other set is used for every other kind, including an unknown one.
 * Each candidate tile is built, then turned into null by takeIf unless its key is present.
 * filterNotNull removes those nulls and keeps the listed order.
 */
package com.garreto.blood.work.report

import com.garreto.blood.core.tr
import org.json.JSONObject

/**
 * The few numbers shown for a day, a short fixed list for each kind.
 * A tile is only shown when the response holds that number (present and not null).
 */
object MyDayTiles {

    fun of(d: JSONObject, kind: String): List<ReportTile> {
        // A key that holds JSON null counts as absent, so its tile is dropped rather than shown.
        fun has(key: String) = d.has(key) && !d.isNull(key)

        // Both sets read receipts, total and voids but give them different labels and ids.
        // Example: a pharmacy response holding only receipts and total yields two tiles, Sales
        // made and then Sales total.
        return if (kind == "pharmacy") listOf(
            ReportTile(tr("Sales made", "বিক্রি করেছি"), ReportViews.n(d, "receipts"), "sales").takeIf { has("receipts") },
            ReportTile(tr("Sales total", "বিক্রিতে মোট"), ReportViews.tk(d, "total"), "sales_total").takeIf { has("total") },
            ReportTile(tr("Receipts cancelled", "রসিদ বাতিল"), ReportViews.n(d, "voids"), "voids_ph").takeIf { has("voids") },
            ReportTile(tr("Returns taken", "ফেরত নিয়েছি"), ReportViews.n(d, "returns"), "returns").takeIf { has("returns") },
            ReportTile(tr("Returned worth", "ফেরতে গেছে"), ReportViews.tk(d, "returned"), "returned").takeIf { has("returned") },
        ).filterNotNull()
        else listOf(
            ReportTile(tr("Samples taken", "নমুনা নিয়েছি"), ReportViews.n(d, "samples"), "samples").takeIf { has("samples") },
            ReportTile(tr("Reports sent", "রিপোর্ট দিয়েছি"), ReportViews.n(d, "reports"), "reports").takeIf { has("reports") },
            ReportTile(tr("Bills made", "বিল করেছি"), ReportViews.n(d, "receipts"), "bills").takeIf { has("receipts") },
            ReportTile(tr("Bills total", "বিলে মোট"), ReportViews.tk(d, "total"), "bills_total").takeIf { has("total") },
            ReportTile(tr("Bills cancelled", "বিল বাতিল"), ReportViews.n(d, "voids"), "voids").takeIf { has("voids") },
        ).filterNotNull()
    }
}
