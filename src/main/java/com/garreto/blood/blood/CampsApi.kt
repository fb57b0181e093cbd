/*
 * Wraps the camp actions of one server endpoint. Every public call goes through call, which adds
 * an action name to a JSON body and posts it to /api/community through ServerApi. Single results
 * are read from a "camp" object and lists from named arrays, both turned into Camp values by
 * parse. A missing "camp" object is replaced by an empty one, so parse still runs instead of the
 * call throwing. today gives the start of the current Dhaka day in milliseconds.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.intOrNull
import com.garreto.blood.doctor.str
import com.garreto.blood.doctor.strings
import com.garreto.blood.listings.ListingExtras

import org.json.JSONArray
import org.json.JSONObject

object CampsApi {

    suspend fun near(lat: Double, lng: Double): List<Camp> =
        list(call("camps_near", JSONObject().put("lat", lat).put("lng", lng)).optJSONArray("items"))

    /** A bank's upcoming camps and its past ones. */
    suspend fun mine(bankId: String): Pair<List<Camp>, List<Camp>> {
        // Both lists come from one response, and a missing array gives an empty list.
        val res = call("camps_mine", JSONObject().put("bankId", bankId))
        return list(res.optJSONArray("upcoming")) to list(res.optJSONArray("past"))
    }

    suspend fun get(id: String): Camp =
        parse(call("camp_get", JSONObject().put("id", id)).optJSONObject("camp") ?: JSONObject())

    /** Tick going/not for yourself. Returns the server's going state, or the asked one if it sent none. */
    suspend fun going(id: String, down: Boolean): Boolean =
        call("camp_going", JSONObject().put("id", id).put("going", down)).optBoolean("going", down)

    suspend fun result(id: String, donated: Int): Camp =
        parse(call("camp_result", JSONObject().put("id", id).put("donated", donated)).optJSONObject("camp") ?: JSONObject())

    /** Creates a camp, or updates it when [id] is given. Groups are kept in the app's own order; unknown ones are dropped. */
    suspend fun save(
        id: String?, bankId: String, day: Long, start: String, end: String, place: String,
        district: String?, upazilaId: Int?, groups: List<String>, note: String,
    ): Camp {
        // Filtering GROUPS rather than groups keeps the app's order, drops unknown names and stops
        // repeats in groups from being sent twice; a null district is sent as an empty string.
        val obj = JSONObject().put("bankId", bankId).put("day", day)
            .put("start", start).put("end", end).put("place", place).put("district", district ?: "")
            .put("groups", JSONArray(ListingExtras.GROUPS.filter { it in groups })).put("note", note)
        // A null upazilaId is left out of the body rather than sent as JSON null.
        if (upazilaId != null) obj.put("upazilaId", upazilaId)
        if (id != null) obj.put("id", id)
        return parse(call("camp_save", obj).optJSONObject("camp") ?: JSONObject())
    }

    suspend fun cancel(id: String) {
        call("camp_cancel", JSONObject().put("id", id))
    }

    /**
     * This writes "action" into the caller's own object, overwriting any field of that name.
     */
    private suspend fun call(action: String, obj: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", obj.put("action", action))

    /**
     * km is null when the key is missing or JSON null, because optDouble would give NaN; status
     * falls back to "upcoming".
     */
    fun parse(x: JSONObject): Camp = Camp(
        id = x.str("id"), bankId = x.str("bankId"), bankName = x.str("bankName"),
        bankKind = x.str("bankKind"),
        day = x.optLong("day"), start = x.str("start"), end = x.str("end"),
        place = x.str("place"), district = x.str("district"),
        upazilaId = x.intOrNull("upazilaId"), groups = x.optJSONArray("groups").strings(), note = x.str("note"),
        status = x.optString("status", "upcoming"),
        goingCount = x.optInt("goingCount"), donatedCount = x.intOrNull("donatedCount"),
        toldCount = x.optInt("toldCount"),
        km = if (x.has("km") && !x.isNull("km")) x.optDouble("km") else null,
        going = x.optBoolean("going"),
    )

    private fun list(a: JSONArray?): List<Camp> {
        if (a == null) return emptyList()
        val out = ArrayList<Camp>()
        // getJSONObject throws if an element is not an object, which fails the whole list.
        for (i in 0 until a.length()) out.add(parse(a.getJSONObject(i)))
        return out
    }

    /** UTC midnight (ms) of the current date in Dhaka (GMT+6). */
    fun today(nowMs: Long = System.currentTimeMillis()): Long {
        val gmtPlus6 = 6 * 3_600_000L
        val dayMs = 86_400_000L
        // At 20:00 UTC on day 10 (nowMs 936_000_000), adding 6 h gives 957_600_000, and floorDiv
        // gives 11, so the result is 950_400_000; floorDiv also rounds times before 1970 downward.
        return Math.floorDiv(nowMs + gmtPlus6, dayMs) * dayMs
    }
}
