package com.garreto.blood.ambulance

import com.garreto.blood.account.VerifyDocs
import com.garreto.blood.core.data.OfflineCache
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.intOrNull
import com.garreto.blood.doctor.str
import com.garreto.blood.doctor.strings
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.work.ChangeFlags
import org.json.JSONArray
import org.json.JSONObject

/**
 * Ambulance directory API over `/api/community`. The near-me list is read through
 * the offline cache and comes back with the age of its answer; every other call
 * goes straight to the server.
 */
object Ambulances {

    /** Near-me list, read through the offline cache together with the answer's age. */
    suspend fun near(
        district: String,
        upazilaId: Int?,
        type: String?,
        lat: Double? = null,
        lng: Double? = null,
        sort: ListingSort? = null,
        available: Boolean = false,
    ): AmbulanceList {
        // JSONObject.NULL keeps "upazilaId" present as an explicit null. put with a Kotlin null
        // would remove the key instead.
        val q = JSONObject().put("action", "ambulances").put("district", district)
            .put("upazilaId", upazilaId ?: JSONObject.NULL)
        if (type != null) q.put("type", type)
        if (available) q.put("available", true)
        // Absent unless a sort was picked.
        if (sort != null) q.put("sort", sort.wire)
        // Coordinates are sent only as a pair, flagged with gps. If either one is null, neither is
        // sent.
        if (lat != null && lng != null) q.put("lat", lat).put("lng", lng).put("gps", true)
        // Cache key: district, upazila, type and the availability filter.
        val key ="ambulances|$district|${upazilaId ?: ""}|${type ?: ""}|$available"
        // Sort and coordinates go into q but not into the key, so calls that differ only in them
        // share one cache entry.
        val (j, cachedAt) = OfflineCache.readWithAge(key, q)
        // A missing "busy" array gives an empty busyNearby list.
        val busy = j.optJSONArray("busy") ?: JSONArray()
        return AmbulanceList(
            items = list(j),
            busy = (0 until busy.length()).map { parse(busy.getJSONObject(it)) },
            nearestId = j.str("nearestId").ifBlank { null },
            cachedAt = cachedAt,
        )
    }

    /** The caller's own ambulance listings. */
    suspend fun mine(): List<Ambulance> = mineAll().items

    /** [mine] plus the ambulances this account drives. */
    suspend fun mineAll(): AmbMine = mineOf(ServerApi.post("/api/community", JSONObject().put("action", "ambulance_mine")))

    internal fun mineOf(j: JSONObject): AmbMine {
        val arr = j.optJSONArray("driving") ?: JSONArray()
        // Entries that are not objects are skipped here, while list() throws on them.
        val driving = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { d ->
            AmbDriving(d.str("staffId"), parse(d), d.str("ownerName"))
        }
        // Driving entries whose parsed id is blank are dropped. The owner's items are kept
        // unfiltered.
        return AmbMine(items = list(j), driving = driving.filter { it.car.id.isNotBlank() })
    }

    /** Saves the caller's own ambulance. */
    suspend fun save(
        id: String?,
        name: String,
        phone: String,
        vehicleNo: String,
        types: List<String>,
        district: String,
        upazilaId: Int?,
        area: String,
        fare: String,
        docs: Map<String, String> = emptyMap(),
        lat: Double? = null,
        lng: Double? = null,
        clearBase: Boolean = false,
        chart: FareChart? = null,
    ): SaveResult {
        // Set to true on every save. If both lat and lng are given, clearBase is ignored.
        val body = JSONObject()
            .put("id", id ?: JSONObject.NULL).put("name", name).put("phone", phone)
            .put("vehicleNo", vehicleNo).put("types", JSONArray(types)).put("district", district)
            .put("upazilaId", upazilaId ?: JSONObject.NULL).put("area", area).put("fare", fare)
            .put("termsAccepted", true).put("docs", VerifyDocs.json(docs))
            // An explicit NULL when there is no fare chart.
            .put("fareChart", chart?.json() ?: JSONObject.NULL)
        // Set the base where we are, or clear it.
        if (lat != null && lng != null) body.put("lat", lat).put("lng", lng)
        else if (clearBase) body.put("clearBase", true)
        val j = ServerApi.post("/api/community", body.put("action", "ambulance_save"))
        return SaveResult(
            pending = j.optBoolean("pending"),
            baseIgnored = j.optBoolean("baseIgnored"),
            baseCleared = j.optBoolean("baseCleared"),
            changePending = j.optBoolean("changePending"),
        )
    }

    /** Outcome of [save]. */
    data class SaveResult(
        val pending: Boolean,
        val baseIgnored: Boolean,
        val baseCleared: Boolean = false,
        val changePending: Boolean = false,
    )

    /** Sets availability; returns the server's value, falling back to the requested one. */
    suspend fun setAvailable(id: String, available: Boolean): Boolean {
        val j = ServerApi.post("/api/community", JSONObject().put("id", id).put("available", available).put("action", "ambulance_available"))
        /**
         * If "available" is absent or not a boolean, the requested value is returned.
         */
        return j.optBoolean("available", available)
    }

    /** Deletes an ambulance listing. */
    suspend fun delete(id: String) {
        ServerApi.post("/api/community", JSONObject().put("id", id).put("action", "ambulance_delete"))
    }

    /** Reports that an ambulance was called, optionally tied to a request. */
    suspend fun called(id: String, reqId: String? = null) {
        val body = JSONObject().put("id", id)
        if (reqId != null) body.put("reqId", reqId)
        ServerApi.post("/api/community", body.put("action", "ambulance_called"))
    }

    /** Rates an ambulance, optionally flagging an overcharge. */
    suspend fun rate(id: String, rating: Int, comment: String?, overcharged: Boolean? = null) {
        // A null comment removes the "comment" key rather than sending null.
        val body = JSONObject().put("id", id).put("rating", rating).put("comment", comment)
        // When overcharged is null the key is left out entirely, which is distinct from sending
        // false.
        if (overcharged != null) body.put("overcharged", overcharged)
        ServerApi.post("/api/community", body.put("action", "ambulance_rate"))
    }

    /** Ambulance statistics. */
    suspend fun stats(): Any = ServerApi.post("/api/community", JSONObject().put("action", "ambulance_stats"))

    /** The admin pending-review queue. */
    suspend fun adminPending(): List<Ambulance> =
        list(ServerApi.post("/api/community", JSONObject().put("action", "admin_ambulances")))

    /** Admin verdict: approve or reject. */
    suspend fun resolve(id: String, approve: Boolean) {
        ServerApi.post("/api/community", JSONObject().put("id", id).put("approve", approve).put("action", "admin_ambulance_resolve"))
    }

    private fun list(j: JSONObject): List<Ambulance> {
        val arr = j.optJSONArray("items") ?: JSONArray()
        // getJSONObject throws if an entry is not an object. A missing "items" array gives an
        // empty list.
        return (0 until arr.length()).map { parse(arr.getJSONObject(it)) }
    }

    /**
     * Absent fields fall back to blank, 0 or false, except available, which defaults to true. km
     * stays null when it is absent or JSON null. The pending copy is parsed by this same function.
     */
    private fun parse(o: JSONObject): Ambulance = Ambulance(
        id = o.str("id"), name = o.str("name"), phone = o.str("phone"),
        types = o.optJSONArray("types").strings(), district = o.str("district"),
        upazilaId = o.intOrNull("upazilaId"), area = o.str("area"), fare = o.str("fare"),
        available = o.optBoolean("available", true), rating = o.optDouble("rating", 0.0),
        ratingCount = o.optInt("ratingCount"), vehicleNo = o.str("vehicleNo"),
        status = o.str("status"),
        availableAt = o.optLong("availableAt"),
        canRate = o.optBoolean("canRate"),
        statusReason = o.str("statusReason"),
        busySince = o.optLong("busySince"),
        docsMissing = o.optBoolean("docsMissing"),
        docsRequested = o.optBoolean("docsRequested"),
        docsNote = o.str("docsRequestNote"),
        km = if (o.has("km") && !o.isNull("km")) o.optDouble("km") else null,
        kmApprox = o.optBoolean("kmApprox"),
        onTrip = o.optBoolean("onTrip"),
        autoOffAt = o.optLong("autoOffAt"),
        neverOn = o.optBoolean("neverOn"),
        hasBase = o.optBoolean("hasBase"),
        fareChart = FareChart.parse(o.optJSONObject("fareChart")),
        extras = ListingExtras.parse(o),
        change = ChangeFlags.parse(o),
        // The pending version of this listing, when the server sends one.
        pendingForm = ChangeFlags.withPending(o)?.let { parse(it) },
        drivers = o.optInt("drivers"),
    )
}
