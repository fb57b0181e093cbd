/*
 * Fetches the seven-day books report from the community endpoint and flattens it into a
 * WeekReport, with every missing total defaulting to zero.
 */
package com.garreto.blood.shop.sale

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str

import org.json.JSONArray
import org.json.JSONObject

/** Weekly ("7d") books report numbers. */
object ShopBooksLite {
    suspend fun week(): WeekReport = with(call("books_report", JSONObject().put("period", "7d"))) {
        val totals = optJSONObject("totals") ?: JSONObject()
        // Keeps at most the first five top sales, in server order, as name-to-net pairs.
        val topSales = objs(optJSONArray("topSales")).take(5).map { it.str("name") to it.optDouble("net", 0.0) }
        val daily = objs(optJSONArray("daily")).map { it.optDouble("net", 0.0) }
        WeekReport(totals.optDouble("net", 0.0), totals.optDouble("profit", 0.0),
            totals.optDouble("netProfit", 0.0), totals.optInt("sales"),
            totals.optDouble("bought", 0.0), topSales, daily)
    }

    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * A null array yields an empty list, and entries that are not objects are dropped.
     */
    private fun objs(array: JSONArray?): List<JSONObject> =
        (0 until (array?.length() ?: 0)).mapNotNull { array?.optJSONObject(it) }
}
