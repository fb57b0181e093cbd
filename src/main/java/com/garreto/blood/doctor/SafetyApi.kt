package com.garreto.blood.doctor

import com.garreto.blood.core.net.ServerApi
import org.json.JSONArray
import org.json.JSONObject

object SafetyApi {
    /**
     * Every request goes to one endpoint; "action" is written into the given body object itself,
     * so a body passed in comes back carrying it.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()) =
        ServerApi.post("/api/community", body.put("action", action))

    /** The string under [key], or "" when it is missing or JSON null. */
    private fun s(o: JSONObject, key: String): String =
        if (o.has(key) && !o.isNull(key)) o.optString(key) else ""

    fun contact(o: JSONObject?): SafetyContact? = o?.let {
        // A blank name becomes null; a missing pending reads false and a missing since reads 0.
        SafetyContact(s(it, "mode"), s(it, "name").ifBlank { null }, it.optBoolean("pending"), it.optLong("since"))
    }

    /**
     * A null array gives an empty list; non-object entries are skipped.
     */
    private fun outs(a: JSONArray?) = buildList { a?.let { for (i in 0 until it.length()) it.optJSONObject(i)?.let { o -> add(out(o)) } } }

    suspend fun back() { call("safety_back") }

    suspend fun contactGet(): SafetyContact? = contact(call("safety_contact_get").optJSONObject("contact"))

    suspend fun contactRemove() { call("safety_contact_remove") }

    /** Sets the trusted contact; returns the contact and the invite link, or null when there is none. */
    suspend fun contactSet(mode: String): Pair<SafetyContact?, String?> {
        val r = call("safety_contact_set", JSONObject().put("mode", mode))
        return contact(r.optJSONObject("contact")) to s(r, "inviteLink").ifBlank { null }
    }

    /** Parses an invite token out of a "s/join/<token>" path, or null when it isn't one. */
    fun joinToken(link: String?): String? {
        // Trimming slashes accepts "/s/join/<token>/"; a full URL with a host splits into more
        // than three parts and yields null.
        val p = link?.trim('/')?.split('/') ?: return null
        // The token must be 8 to 128 letters, digits, '_' or '-', e.g. "s/join/Ab_12345" gives
        // "Ab_12345".
        return if (p.size == 3 && p[0] == "s" && p[1] == "join" && Regex("^[A-Za-z0-9_-]{8,128}$").matches(p[2])) p[2] else null
    }

    /** Starts an outing; returns the created check-in and the alert link, or null when there is none.
     *  The body comes from [startBody]. */
    suspend fun start(body: JSONObject): Pair<SafetyOut?, String?> {
        val r = call("safety_start", body)
        return r.optJSONObject("checkin")?.let(::out) to s(r, "link").ifBlank { null }
    }

    /** The safety_start body: a booking id, or else a district and an optional upazila. */
    fun startBody(bookingId: String?, district: String?, upazilaId: Int?, backBy: Long) =
        JSONObject().put("backBy", backBy).apply {
            // A booking id wins; the district and upazila are sent only without one.
            if (bookingId != null) put("bookingId", bookingId)
            else { put("district", district); if (upazilaId != null) put("upazilaId", upazilaId) }
        }

    suspend fun extend(backBy: Long): SafetyOut? =
        (call("safety_extend", JSONObject().put("backBy", backBy)).optJSONObject("checkin"))?.let(::out)

    /** My trusted contact, my active check-in and my recent ones. */
    suspend fun mine(): SafetyMine {
        val r = call("safety_mine")
        return SafetyMine(contact(r.optJSONObject("contact")), r.optJSONObject("active")?.let(::out), outs(r.optJSONArray("recent")))
    }

    /** The people I watch (uid to name) and their check-ins. */
    suspend fun watching(): SafetyWatching {
        val r = call("safety_watching")
        val people = r.optJSONArray("people") ?: JSONArray()
        return SafetyWatching(
            buildList { for (i in 0 until people.length()) people.optJSONObject(i)?.let { add(s(it, "uid") to s(it, "name")) } },
            outs(r.optJSONArray("items")),
        )
    }

    /**
     * Returns "" when the reply has no name.
     */
    suspend fun join(token: String): String = s(call("safety_join", JSONObject().put("token", token)), "name")

    suspend fun joinPreview(token: String): String =
        s(call("safety_join_preview", JSONObject().put("token", token)), "name")

    suspend fun leave(uid: String) { call("safety_leave", JSONObject().put("uid", uid)) }

    /**
     * doneAt stays null when absent, unlike the other times, which read 0.
     */
    fun out(o: JSONObject) = SafetyOut(
        id = s(o, "id"), status = s(o, "status"), area = s(o, "area"),
        startedAt = o.optLong("startedAt"), backBy = o.optLong("backBy"),
        doneAt = if (o.has("doneAt") && !o.isNull("doneAt")) o.optLong("doneAt") else null,
        overdue = o.optBoolean("overdue"), name = s(o, "name"), uid = s(o, "uid"),
    )
}
