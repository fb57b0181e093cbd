/*
 * Turns optional JSON arrays and objects from a report payload into plain lists and display
 * strings. Null arrays give empty lists. A key that is absent or JSON null gives the placeholder
 * "—" rather than a zero. receipts reads a nested "receipts" object and builds its tiles with n
 * for the count and tk for money.
 */
package com.garreto.blood.work.report

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceText
import org.json.JSONArray
import org.json.JSONObject

/** Parsers and labels for the report views. */
object ReportViews {

    /**
     * A slot that is not an object gives 0, so there is one entry per array slot. optInt also
     * gives 0 when the field is missing.
     */
    fun daily(arr: JSONArray?, field: String): List<Int> {
        if (arr == null) return emptyList()
        return (0 until arr.length()).map { arr.optJSONObject(it)?.optInt(field) ?: 0 }
    }

    fun days(arr: JSONArray?): List<String> =
        objs(arr).map { o -> o.optString("day") }

    fun minutes(o: JSONObject?, k: String): String =
        if (o == null || !o.has(k) || o.isNull(k)) "—"
        else tr("${o.optLong(k)} min", "${num("${o.optLong(k)}")} মিনিট")

    fun n(o: JSONObject?, k: String): String =
        if (o == null || !o.has(k) || o.isNull(k)) "—" else num("${o.optLong(k)}")

    /**
     * Unlike daily, slots that are not objects are dropped, so this list can be shorter than the
     * array.
     */
    fun objs(arr: JSONArray?): List<JSONObject> {
        if (arr == null) return emptyList()
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
    }

    fun receipts(r: JSONObject?): List<ReportTile> {
        // With no "receipts" object there are no tiles, rather than four dash tiles.
        val rec = r?.optJSONObject("receipts") ?: return emptyList()
        return listOf(
            ReportTile(tr("Receipts", "রসিদ"), n(rec, "n"), tag = "receipts"),
            ReportTile(tr("Receipts total", "রসিদে মোট"), tk(rec, "total"), tag = "receipts_total"),
            ReportTile(tr("Money received", "টাকা এসেছে"), tk(rec, "received"), tag = "received"),
            ReportTile(tr("Still due", "বাকি"), tk(rec, "due"), tag = "due"),
        )
    }

    /**
     * The has/isNull check comes first so that a missing total shows "—" instead of a formatted
     * zero.
     */
    fun tk(o: JSONObject?, k: String): String =
        if (o == null || !o.has(k) || o.isNull(k)) "—"
        else InvoiceText.money(o.optDouble(k), isBangla())
}
