package com.garreto.blood.ambulance

import com.garreto.blood.core.net.ServerApi
import org.json.JSONArray
import org.json.JSONObject

/**
 * The facility directory, looked up by district, optionally narrowed by a
 * name search and a location.
 */
object AmbPlaces {
    /** Parses an array of facility rows; a missing array gives none. */
    private fun list(a: JSONArray?): List<Facility> {
        if (a == null) return emptyList()
        // getJSONArray throws on a row that is not an array, which fails the whole list.
        return (0 until a.length()).map { Facility.parse(a.getJSONArray(it)) }
    }

    /** The directory rows for one district (or a name search, or near a
     *  location when one is given), together with the `top` rows. */
    suspend fun facilities(
        district: String, q: String = "",
        location: Pair<Number, Number>? = null,
    ): Pair<List<Facility>, List<Facility>> {
        val body = JSONObject().put("action", "amb_facilities").put("district", district)
        // A blank query is left out entirely.
        if (q.isNotBlank()) body.put("q", q)
        // Latitude and longitude are sent together or not at all, always as doubles.
        if (location != null) body.put("lat", location.first.toDouble()).put("lng", location.second.toDouble())
        val r = ServerApi.post("/api/community", body)
        // First is items, second is top. Either missing gives an empty list.
        return list(r.optJSONArray("items")) to list(r.optJSONArray("top"))
    }
}
