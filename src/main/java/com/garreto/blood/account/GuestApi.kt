/*
 * Builds read requests that need no login, sends them to the community endpoint and turns the JSON
 * replies into BloodRequest objects. nearbyRequests posts a guest_requests action with the
 * caller's coordinates and radius. It then passes each returned item through requestOf and pairs
 * the result with its distance. PUBLIC_ACTIONS names the actions meant to be usable while logged
 * out.
 */
package com.garreto.blood.account

import com.garreto.blood.core.BloodComponent
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import org.json.JSONObject

// ============================================================
// GuestApi — লগইনবিহীন পাবলিক রিড API-এর ক্লায়েন্ট।
// ============================================================
object GuestApi {
    // লগইন ছাড়া ব্যবহারযোগ্য পাবলিক অ্যাকশনের তালিকা।
    val PUBLIC_ACTIONS = setOf(
        "guest_requests", "emergencies_active",
        "questions", "question", "tips", "demo_roles", "demo_login", "providers", "home_providers", "hospitals",
        "ambulances", "pharmacies", "bloodbanks", "bloodbank_get", "labs", "lab_prices_public",
        "drug_search", "catalog_get", "ratings_list", "invoice_verify", "features",
        "desktop_status", "listing_viewed", "safety_view",
    )

    /** কাছাকাছি রক্তের অনুরোধ, প্রতিটির সাথে দূরত্ব (কিমি; না থাকলে 0.0)। */
    suspend fun nearbyRequests(lat: Double, lng: Double, maxKm: Int): List<Pair<BloodRequest, Double>> {
        // guest_requests is one of the PUBLIC_ACTIONS names. The coordinates and radius go into
        // the same flat body as the action.
        val body = JSONObject().put("action", "guest_requests")
            .put("lat", lat).put("lng", lng).put("maxKm", maxKm)
        val r = ServerApi.post("/api/community", body)
        // A reply without an items array gives an empty list, not an error.
        val items = r.optJSONArray("items") ?: return emptyList()
        return (0 until items.length()).map { i ->
            val x = items.getJSONObject(i)
            // An item without km gets distance 0.0, so it looks the same as a request at the
            // caller's own position.
            requestOf(x) to x.optDouble("km", 0.0)
        }
    }

    /**
     * Parses leniently: a component not in BloodComponent.ALL, e.g. "xyz", becomes whole_blood.
     * bags defaults to 1, status to open, and the counts and neededByMillis to 0. neededAtMillis
     * alone stays null when it is absent or JSON null.
     */
    fun requestOf(x: JSONObject) = BloodRequest(
        id = str(x, "id"),
        patientGroup = str(x, "patientGroup"),
        component = x.optString("component").takeIf { it in BloodComponent.ALL } ?: "whole_blood",
        bags = x.optInt("bags", 1),
        hospital = str(x, "hospital"),
        placeName = str(x, "placeName"),
        neededByMillis = x.optLong("neededByMillis"),
        neededAtMillis = if (x.isNull("neededAtMillis") || !x.has("neededAtMillis")) null else x.optLong("neededAtMillis"),
        urgent = x.optBoolean("urgent"),
        travelFare = x.optBoolean("travelFare"),
        status = x.optString("status", "open"),
        acceptedCount = x.optInt("acceptedCount"),
        bagsReceived = x.optInt("bagsReceived"),
        confirmedCount = x.optInt("confirmedCount"),
    )
}
