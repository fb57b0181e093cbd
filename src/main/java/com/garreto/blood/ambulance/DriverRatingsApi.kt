/*
 * Fetches driver ratings from the community endpoint and turns the JSON reply into either
 * per-driver averages for an owner or one driver's own ratings. Every request goes through call,
 * which tags the body with the action. forOwner passes the reply to owner, which checks the "role"
 * field itself. mine checks for the driver role before handing the reply to page. owner and page
 * take a raw reply, so they can also parse a response fetched elsewhere.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.net.ServerApi
import org.json.JSONArray
import org.json.JSONObject

/**
 * Driver ratings.
 * Owner side: average rating and rating count per driver.
 * Driver side: own average, star distribution, and monthly ratings with comments.
 */
object DriverRatingsApi {
    /**
     * put changes the caller's object in place, so the object passed in carries the action after
     * this call.
     */
    private suspend fun call(o: JSONObject) =
        ServerApi.post("/api/community", o.put("action", "amb_driver_ratings"))

    /** Owner-only list of driver averages; empty when the role isn't owner. */
    suspend fun forOwner(): List<DriverAvg> = owner(call(JSONObject()))

    /** Driver-only view; `null` when the role isn't driver. */
    suspend fun mine(offset: Int = 0): DriverRatingPage? {
        val o = JSONObject()
        // Zero or negative offsets are left out of the request entirely.
        if (offset > 0) o.put("offset", offset)
        val r = call(o)
        if (r.optString("role") != "driver") return null
        return page(r)
    }

    /**
     * Skips array entries that aren't objects and drops drivers whose count is zero or less. A
     * JSON null or missing name becomes an empty string instead of the text "null" that optString
     * would give.
     */
    fun owner(r: JSONObject): List<DriverAvg> {
        if (r.optString("role") != "owner") return emptyList()
        val arr = r.optJSONArray("items") ?: JSONArray()
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map {
            DriverAvg(
                it.opt("name").let { v -> if (v == null || v == JSONObject.NULL) "" else it.optString("name") },
                it.optBoolean("self"),
                it.optDouble("rating", 0.0),
                it.optInt("ratingCount"),
            )
        }.filter { it.count > 0 }
    }

    fun page(r: JSONObject): DriverRatingPage {
        val arr = r.optJSONArray("items") ?: JSONArray()
        val s = r.optJSONObject("stars")
        val count = r.optInt("ratingCount")
        // The average is null when the rating is missing, JSON null, or non-numeric (optDouble
        // gives NaN), or when the count is zero or less. For example, a rating of 4.5 with a count
        // of 0 yields null.
        val avg = if (r.isNull("rating") || !r.has("rating")
            || r.optDouble("rating").isNaN() || count <= 0) null else r.optDouble("rating")
        return DriverRatingPage(
            avg,
            count,
            (1..5).associateWith { s?.optInt("$it") ?: 0 },
            (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map {
                DriverRating(
                    it.optString("month"),
                    it.optInt("rating"),
                    if (it.isNull("comment")) "" else it.optString("comment"),
                )
            },
            if (r.isNull("next") || !r.has("next")) null else r.optInt("next"),
        )
    }
}
