package com.garreto.blood.ambulance

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.intOrNull
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

// ── Driver fare chart ─────────────────────────────────────────────

data class FareChart(
    val local: Int?,
    val rows: List<FareRow>,
    val oxygen: Int?,
    val icu: Int?,
    val night: Int?,
) {
    /**
     * Absent fields are written as JSONObject.NULL so the key stays present. Each row is its
     * destination's JSON with "amount" added.
     */
    fun json(): JSONObject = JSONObject()
        .put("local", local ?: JSONObject.NULL)
        .put("rows", JSONArray(rows.map {
            it.dest.json().put("amount", it.amount)
        }))
        .put("oxygen", oxygen ?: JSONObject.NULL)
        .put("icu", icu ?: JSONObject.NULL)
        .put("night", night ?: JSONObject.NULL)

    /**
     * One-line view of the chart: the local fare, the first two rows, and a
     * count of the remaining rows.
     */
    fun summary(): String {
        val shown = buildList {
            if (local != null) add(tr("Local ", "নিজের উপজেলা ") + taka(local))
            rows.take(2).forEach { add("${it.dest.label()} ${taka(it.amount)}") }
        }
        // With 5 rows, two are shown and "+5" becomes "+3". With two rows or fewer, more is 0 or
        // less and nothing is appended.
        val more = rows.size - 2
        return shown.joinToString(" · ") + if (more > 0) " · +${num(more)}" else ""
    }

    companion object {
        fun parse(obj: JSONObject?): FareChart? {
            if (obj == null) return null
            // A missing "rows" array yields an empty row list, not a null chart.
            val arr = obj.optJSONArray("rows") ?: JSONArray()
            val rows = (0 until arr.length()).mapNotNull { i ->
                val r = arr.getJSONObject(i)
                // Rows whose destination fails to parse are dropped. A missing amount reads as 0.
                FareRow(Dest.parse(r) ?: return@mapNotNull null, r.optInt("amount"))
            }
            return FareChart(
                local = obj.intOrNull("local"), rows = rows,
                oxygen = obj.intOrNull("oxygen"), icu = obj.intOrNull("icu"),
                night = obj.intOrNull("night"),
            )
        }
    }
}

/** A whole-taka amount as shown, "৳1,500"; an unknown amount shows as nothing. */
fun taka(n: Int?): String = if (n == null) "" else "৳" + num(String.format(Locale.US, "%,d", n))

/** A typed fare ("1500", "১,৫০০", "৳ 1500") as whole taka; -1 when it has a fraction, null when
 *  it is blank or no number. */
fun parseTaka(s: String): Int? {
    val t = s.map { if (it in '\u09e6'..'\u09ef') '0' + (it - '\u09e6') else it }.joinToString("").replace(Regex("[,\\s৳]"), "")
    if (t.isEmpty()) return null
    val d = t.toBigDecimalOrNull() ?: return null
    return if (d.stripTrailingZeros().scale() > 0) -1 else d.toInt()
}
