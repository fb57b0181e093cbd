/*
 * Lists, saves and removes a business's day ranges through one server endpoint. Each public call
 * builds a JSON body carrying kind and bizId. The private helper then adds an action name, made
 * from the family prefix plus a verb suffix, and posts the body. list hands the server response to
 * parse, which turns it into DayRanges.
 */
package com.garreto.blood.work.settings

import com.garreto.blood.core.net.ServerApi
import org.json.JSONObject

/**
 * Day-range settings of a business: days off and special hours share one API;
 * `special` picks which action family ("special_hours_*" or "days_off_*") is called.
 */
object DayRangesApi {
    /**
     * Adds the action key to the caller's body object itself before posting, so public methods
     * never set it.
     */
    private suspend fun call(action: String, body: JSONObject) = run {
        body.put("action", action)
        ServerApi.post("/api/community", body)
    }

    private fun what(special: Boolean) = if (special) "special_hours" else "days_off"

    suspend fun list(kind: String, bizId: String, special: Boolean): DayRanges {
        // With special false this sends action "days_off_list"; with true, "special_hours_list".
        val r = call("${what(special)}_list", JSONObject().put("kind", kind).put("bizId", bizId))
        return parse(r)
    }

    fun parse(o: JSONObject): DayRanges {
        val items = o.optJSONArray("items")
        // A missing items array yields an empty list, and entries that are not objects are dropped
        // by mapNotNull; missing fields fall back to org.json's opt defaults.
        val list = (0 until (items?.length() ?: 0)).mapNotNull { items?.optJSONObject(it) }.map {
            DayRange(
                id = it.optString("id"),
                fromDay = it.optLong("fromDay"),
                toDay = it.optLong("toDay"),
                note = it.optString("note"),
                now = it.optBoolean("now"),
                open24 = it.optBoolean("open24"),
                openAt = it.optString("openAt"),
                closeAt = it.optString("closeAt"),
            )
        }
        return DayRanges(o.optLong("today"), o.optInt("max"), list)
    }

    suspend fun remove(kind: String, bizId: String, special: Boolean, id: String?) {
        val body = JSONObject().put("kind", kind).put("bizId", bizId)
        // Without an id the request carries only kind and bizId.
        if (id != null) body.put("id", id)
        call("${what(special)}_remove", body)
    }

    /** Save a range; [id] is sent only when not null.
     *  [open24]/[openAt]/[closeAt] only matter for special hours. */
    suspend fun set(
        kind: String,
        bizId: String,
        special: Boolean,
        id: String?,
        fromDay: Long,
        toDay: Long,
        note: String,
        open24: Boolean,
        openAt: String,
        closeAt: String,
    ) {
        val body = JSONObject().put("kind", kind).put("bizId", bizId)
            .put("fromDay", fromDay).put("toDay", toDay).put("note", note.trim())
        if (id != null) body.put("id", id)
        // When open24 is true, openAt and closeAt are sent as empty strings whatever was passed;
        // day-off saves omit all three fields.
        if (special) body.put("open24", open24).put("openAt", if (open24) "" else openAt).put("closeAt", if (open24) "" else closeAt)
        call("${what(special)}_set", body)
    }
}
