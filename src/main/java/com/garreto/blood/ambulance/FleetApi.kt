/*
 * Fetches fleet positions and turns the reply into FleetCar values. load posts the fleet_positions
 * action through ServerApi and hands the reply to parse, which also works alone on any reply
 * object.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.net.ServerApi
import org.json.JSONArray
import org.json.JSONObject

// ── Fleet positions ───────────────────────────────────────────────

object FleetApi {
    suspend fun load(): List<FleetCar> {
        val r = ServerApi.post(
            "/api/community",
            JSONObject().put("action", "fleet_positions"),
        )
        return parse(r)
    }

    fun parse(o: JSONObject): List<FleetCar> {
        val items = o.optJSONArray("items") ?: JSONArray()
        // A missing items array gives an empty list, and entries that are not objects are skipped.
        return (0 until items.length()).mapNotNull { items.optJSONObject(it) }.map { c ->
            // Present, non-null and not NaN, else null.
            fun d(key: String): Double? =
                if (!c.isNull(key) && c.has(key)) c.optDouble(key).takeIf { !it.isNaN() } else null
            // A blank state becomes "off"; a null or missing at, or a blank byName, becomes null.
            FleetCar(
                ambulanceId = c.optString("ambulanceId"),
                name = c.optString("name"),
                vehicleNo = c.optString("vehicleNo"),
                state = c.optString("state").ifBlank { "off" },
                lat = d("lat"),
                lng = d("lng"),
                at = if (c.isNull("at") || !c.has("at")) null else c.optLong("at"),
                byName = if (c.isNull("byName")) null
                    else c.optString("byName").takeIf { it.isNotBlank() },
            )
        }
    }
}
