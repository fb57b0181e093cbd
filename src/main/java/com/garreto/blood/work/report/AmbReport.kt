/*
 * Builds the display strings and the rating tile for the ambulance owner's report from JSON
 * objects. Each text goes through tr() for the English or Bangla wording, and money and times are
 * formatted by InvoiceText according to isBangla(). line() puts these parts together into one
 * summary, and ratingTile() turns the ratings of several items into one ReportTile.
 */
package com.garreto.blood.work.report

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceText

import org.json.JSONObject

/** Texts and the rating tile of the ambulance owner's report. */
object AmbReport {
    fun line(o: JSONObject): String {
        // A missing "trips" key reads as 0 through optInt, so the line still starts with a trip
        // count.
        var s = trips(o.optInt("trips")); s += " · " + money(o, "fare")
        // Expenses and profit are added together, and only when the object has "expenses"; profit
        // is read whether or not its key exists.
        if (o.has("expenses")) {
            s += " · ${expenses()} ${money(o, "expenses")}"
            s += " · ${profit()} ${money(o, "profit")}"
        }
        return s
    }

    fun calls(c: JSONObject): String = "${tr("Calls ", "ডাক ")}${num(c.optInt("calls"))}" +
        "${tr(" · answered ", " · সাড়া ")}${num(c.optInt("answered"))}" +
        "${tr(" · missed ", " · ফসকে ")}${num(c.optInt("missed"))}"

    fun autoOff(l: Long): String =
        tr("\"I am free\" last went off by itself: ", "শেষবার \"খালি আছি\" নিজে বন্ধ হয়েছে: ") +
        InvoiceText.dateTime(l, isBangla())

    fun noDriver(): String = tr("By phone, no driver in the app", "ফোনে, অ্যাপে চালক নেই")

    /** Average rating over all items, weighted by how many ratings each one has. */
    fun ratingTile(items: List<JSONObject>): ReportTile {
        // Example: ratings 4.0 from 2 people and 5.0 from 1 person give (8 + 5) / 3 ≈ 4.33; when n
        // is 0 the tile shows a dash instead of dividing by zero.
        val n = items.sumOf { it.optInt("ratingCount") }
        return ReportTile(
            PhoneText.rating(),
            if (n == 0) "—" else
                PhoneText.stars(items.sumOf { it.optDouble("rating", 0.0) * it.optInt("ratingCount") } / n),
            "rating")
    }

    /**
     * The English text keeps the raw digits, while the Bangla text passes the count through num().
     */
    fun trips(x: Int): String = tr("$x trips", "${num(x)}টা ট্রিপ")
    fun money(o: JSONObject, k: String): String = InvoiceText.money(o.optDouble(k), isBangla())
    fun expenses(): String = tr("Expenses", "খরচ")
    fun profit(): String = tr("Profit", "লাভ")
}
