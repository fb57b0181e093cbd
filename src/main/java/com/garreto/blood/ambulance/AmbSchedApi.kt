/*
 * Sends scheduled ambulance trip actions to the server and turns its JSON replies into AmbSched
 * records. Each amb_sched action goes through call, which adds an "action" field to the body and
 * posts it to one community endpoint; replies that carry data are cast to JSONObject. items and
 * item parse lists and single entries, and the private JSONObject helpers turn missing or JSON
 * null fields into empty strings or nulls. drivers reads staff from StaffApi instead and keeps
 * only members who can take runs.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.work.StaffApi

import org.json.JSONArray
import org.json.JSONObject

/**
 * Scheduled ambulance trips. Thin wrappers over the amb_sched_* actions.
 */
object AmbSchedApi {

    /**
     * put adds the action key to the caller's body object itself and returns that same object, so
     * the posted body is the one passed in.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): Any =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * Null array entries are dropped by optJSONObject, and any parsed item with a blank id is
     * filtered out; for example, an entry with no "id" gets "" from str and is removed.
     */
    fun items(o: JSONObject): List<AmbSched> =
        (o.optJSONArray("items") ?: JSONArray())
            .let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it) } }
            .map { item(it) }
            .filter { it.id.isNotBlank() }

    /**
     * times defaults to 1 and is raised to at least 1, so a reply with times 0 or -3 yields 1; a
     * missing at or createdAt becomes 0.
     */
    fun item(o: JSONObject): AmbSched {
        val runs = o.optJSONArray("runs") ?: JSONArray()
        return AmbSched(
            id = o.str("id"),
            ambulanceId = o.str("ambulanceId"),
            carName = o.str("carName"),
            status = o.str("status"),
            district = o.str("district"),
            upazilaId = o.intOrNull("upazilaId"),
            at = o.optLong("at"),
            repeatWeekly = o.optBoolean("repeatWeekly"),
            times = o.optInt("times", 1).coerceAtLeast(1),
            oxygen = o.optBoolean("oxygen"),
            destLabel = o.str("destLabel"),
            createdAt = o.optLong("createdAt"),
            runs = (0 until runs.length()).mapNotNull { runs.optJSONObject(it) }.map {
                // A run missing seq or at gets 0, and a blank requestId becomes null through
                // strOrNull.
                SchedRun(
                    seq = it.optInt("seq"),
                    at = it.optLong("at"),
                    status = it.str("status"),
                    requestId = it.strOrNull("requestId"),
                )
            },
            fare = o.intOrNull("fare"),
            cancelledBy = o.strOrNull("cancelledBy"),
            reason = o.strOrNull("reason"),
            patientName = o.str("patientName"),
            phone = o.str("phone"),
            pickup = o.str("pickup"),
            note = o.str("note"),
            lat = o.dblOrNull("lat"),
            lng = o.dblOrNull("lng"),
            driverName = o.strOrNull("driverName"),
            driverUid = o.strOrNull("driverUid"),
            carPhone = o.str("carPhone"),
        )
    }

    /**
     * Returns "" when the key is absent or holds JSON null; otherwise it returns optString's
     * value.
     */
    private fun JSONObject.str(k: String) = if (has(k) && !isNull(k)) optString(k) else ""
    /**
     * A value that is empty or only whitespace becomes null.
     */
    private fun JSONObject.strOrNull(k: String) = str(k).ifBlank { null }
    /**
     * A present, non-null value that optInt cannot convert comes back as 0, not null.
     */
    private fun JSONObject.intOrNull(k: String) = if (has(k) && !isNull(k)) optInt(k) else null
    /**
     * A present value that optDouble cannot read gives NaN, which is mapped to null; for example,
     * "lat":"abc" yields null.
     */
    private fun JSONObject.dblOrNull(k: String): Double? {
        if (!has(k) || isNull(k)) return null
        val d = optDouble(k)
        return if (d.isNaN()) null else d
    }

    suspend fun create(
        ambulanceId: String, location: AmbLocation, phone: String?, dest: Dest,
        at: Long, repeatWeekly: Boolean, times: Int, oxygen: Boolean, note: String,
    ): AmbSched {
        // A null upazilaId is sent as an explicit JSON null. A null phone passed to put removes
        // the key, so "phone" is omitted.
        val b = JSONObject()
            .put("ambulanceId", ambulanceId)
            .put("district", location.district)
            .put("upazilaId", location.upazilaId ?: JSONObject.NULL)
            .put("pickup", location.landmark.trim())
            .put("phone", phone)
            .put("dest", dest.json())
            .put("at", at)
            .put("repeatWeekly", repeatWeekly)
            .put("oxygen", oxygen)
            .put("note", note.trim())
        // times is sent only for weekly repeats.
        if (repeatWeekly) b.put("times", times)
        // The point is destructured into latitude and longitude, and the gps flag is set only when
        // a point exists.
        location.point?.let { (la, ln) -> b.put("lat", la).put("lng", ln).put("gps", true) }
        val r = call("amb_sched_create", b) as JSONObject
        // If the reply has no item, a minimal object is built from the top-level id. The returned
        // AmbSched then has that id and defaults everywhere else.
        val item = r.optJSONObject("item") ?: JSONObject().put("id", r.optString("id"))
        return this.item(item)
    }

    suspend fun quote(id: String, fare: Int): AmbSched {
        val r = call("amb_sched_quote", JSONObject().put("id", id).put("fare", fare)) as JSONObject
        // With no item in the reply, the result has a blank id.
        return item(r.optJSONObject("item") ?: JSONObject())
    }

    suspend fun answer(id: String, accept: Boolean, fare: Int?) {
        val b = JSONObject().put("id", id).put("accept", accept)
        // fare is sent only when accepting and a fare is given.
        if (accept && fare != null) b.put("fare", fare)
        call("amb_sched_answer", b)
    }

    suspend fun assign(id: String, driverUid: String?) {
        // A null driverUid is sent as an explicit JSON null rather than omitted.
        call("amb_sched_assign", JSONObject().put("id", id).put("driverUid", driverUid ?: JSONObject.NULL))
    }

    /** Staff who can take runs — everyone except pending invites and members without a uid. */
    suspend fun drivers(ambulanceId: String?): List<SchedDriver> =
        StaffApi.list("ambulance", ambulanceId.orEmpty()).members
            .filterNot { it.invited || it.uid.isBlank() }
            .map { SchedDriver(it.uid, it.label) }

    /** Cancel the whole plan (a single run once `seq` is given). */
    suspend fun cancel(id: String, seq: Int? = null) {
        val b = JSONObject().put("id", id)
        // Without seq the request carries only the id.
        if (seq != null) b.put("seq", seq)
        call("amb_sched_cancel", b)
    }

    suspend fun decline(id: String) {
        call("amb_sched_decline", JSONObject().put("id", id))
    }

    suspend fun list(ambulanceId: String? = null): List<AmbSched> {
        val b = JSONObject()
        // With no ambulanceId the body holds only the action.
        if (ambulanceId != null) b.put("ambulanceId", ambulanceId)
        return items(call("amb_sched_list", b) as JSONObject)
    }

    /** Schedules belonging to the caller. */
    suspend fun mine(): List<AmbSched> = items(call("amb_sched_mine") as JSONObject)
}
