/*
 * Staff seats on the stub server (stubs/server, a stand-in for the app's backend): the calls of
 * work/StaffApi. Table "staff" holds one row a seat: {id, kind, bizId, uid, email, name, status
 * ("invited" until the invitee accepts, then "active"), set, perms, maxDiscountPct, invitedAt,
 * expiresAt (the invite's, a week on), acceptedAt}; the ambulance, lab and money handlers read the same rows. A business is the
 * caller's when its row in its table (Work.kt's bizTable) names them ownerUid (a blood bank: uid),
 * or when its id is their uid.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject

/**
 * Seats live in the shared "staff" table. staff_add writes an "invited" row that expires a week
 * on, and staff_respond either makes it "active" or deletes it. Owner checks go through owns,
 * which passes when bizId equals the caller's uid or the business row's owner is the caller;
 * ownSeat finds a seat by staffId and then applies that check. Owner calls answer with list, which
 * moves the row flagged owner out of members into ownerPin. staff_mine matches active seats by uid
 * only, but matches invites by uid or by lowercased email.
 */
internal fun StubServer.staff() {
    val staff = state.table("staff")

    fun owns(uid: String, kind: String, bizId: String) =
        bizId == uid || state.table(bizTable(kind))[bizId]?.let(::owner) == uid

    fun ownerOnly(): Nothing = throw Err(403, "owner_only", "Only the owner can do this", "এটি শুধু মালিক করতে পারেন")

    fun seat(c: Call): JSONObject =
        staff[c.str("staffId")] ?: throw Err(404, "not_found", "Not found", "পাওয়া যায়নি")

    fun ownSeat(c: Call): JSONObject =
        seat(c).also { if (!owns(c.user().uid, it.optString("kind"), it.optString("bizId"))) ownerOnly() }

    fun list(kind: String, bizId: String): JSONObject {
        val seats = staff.values.filter { it.optString("kind") == kind && it.optString("bizId") == bizId }
        // The owner's own desk seat (Work.kt's staff_pin_begin) is no member: it comes back as ownerPin.
        val own = seats.firstOrNull { it.optBoolean("owner") }
        return JSONObject().put("kind", kind).put("bizId", bizId)
            .put("members", JSONArray(seats.filter { !it.optBoolean("owner") }.map { JSONObject(it.toString()).put("id", it.getString("id")) }))
            .put("ownerPin", own?.let { JSONObject().put("staffId", it.getString("id")).put("pinSetAt", it.optLong("pinSetAt")) } ?: JSONObject.NULL)
    }

    fun membership(s: JSONObject): JSONObject {
        val biz = state.table(bizTable(s.optString("kind")))[s.optString("bizId")]
        return JSONObject().put("staffId", s.getString("id")).put("kind", s.optString("kind"))
            .put("bizId", s.optString("bizId")).put("bizName", biz?.optString("name") ?: "")
            .put("set", s.optString("set")).put("perms", s.optJSONArray("perms") ?: JSONArray())
            .put("maxDiscountPct", s.optInt("maxDiscountPct"))
            .put("bizStatus", biz?.optString("status")?.ifBlank { null } ?: "approved")
            .put("invitedAt", s.optLong("invitedAt"))
    }

    action("staff_list") { c ->
        val kind = c.str("kind"); val bizId = c.str("bizId")
        if (!owns(c.user().uid, kind, bizId)) ownerOnly()
        list(kind, bizId)
    }

    action("staff_add") { c ->
        val kind = c.str("kind"); val bizId = c.str("bizId")
        if (!owns(c.user().uid, kind, bizId)) ownerOnly()
        val email = c.str("email").lowercase()
        if (staff.values.any { it.optString("kind") == kind && it.optString("bizId") == bizId && it.optString("email") == email }) {
            throw Err(409, "staff_exists", "Already on the team", "ইতিমধ্যে দলে আছেন")
        }
        val invitee = state.userByEmail(email)
        val id = state.newId()
        staff[id] = JSONObject().put("id", id).put("kind", kind).put("bizId", bizId).put("email", email)
            .put("uid", invitee?.uid ?: "").put("name", invitee?.profile?.optString("name") ?: "")
            .put("status", "invited").put("set", c.str("set"))
            .put("perms", c.body.optJSONArray("perms") ?: JSONArray())
            .put("maxDiscountPct", c.body.optInt("maxDiscountPct"))
            .put("invitedAt", System.currentTimeMillis()).put("expiresAt", System.currentTimeMillis() + 7 * 86_400_000L)
        list(kind, bizId)
    }

    action("staff_update") { c ->
        val s = ownSeat(c)
        c.body.optString("set").takeIf { it.isNotBlank() }?.let { s.put("set", it) }
        c.body.optJSONArray("perms")?.let { s.put("perms", it) }
        if (c.body.has("maxDiscountPct")) s.put("maxDiscountPct", c.body.optInt("maxDiscountPct"))
        list(s.optString("kind"), s.optString("bizId"))
    }

    action("staff_remove") { c ->
        val s = ownSeat(c)
        staff.remove(s.getString("id"))
        list(s.optString("kind"), s.optString("bizId"))
    }

    action("staff_move") { c ->
        val s = ownSeat(c)
        val from = s.optString("bizId")
        val to = c.str("bizId")
        if (!owns(c.user().uid, s.optString("kind"), to)) ownerOnly()
        s.put("bizId", to)
        list(s.optString("kind"), from)
    }

    action("staff_mine") { c ->
        val me = c.user()
        val mine = { s: JSONObject -> s.optString("uid") == me.uid || s.optString("email") == me.email.lowercase() }
        JSONObject()
            .put("items", JSONArray(staff.values.filter { it.optString("status") == "active" && it.optString("uid") == me.uid && !it.optBoolean("owner") }.map(::membership)))
            .put("invites", JSONArray(staff.values.filter { it.optString("status") == "invited" && mine(it) }.map(::membership)))
    }

    action("staff_respond") { c ->
        val me = c.user()
        val s = seat(c)
        if (s.optString("status") != "invited" || (s.optString("uid") != me.uid && s.optString("email") != me.email.lowercase())) {
            throw Err(403, "not_yours", "This invite is not yours", "এই আমন্ত্রণ আপনার নয়")
        }
        if (c.body.optBoolean("accept")) {
            s.put("status", "active").put("uid", me.uid).put("acceptedAt", System.currentTimeMillis())
                .put("name", me.profile.optString("name"))
        } else {
            staff.remove(s.getString("id"))
        }
        JSONObject().put("ok", true)
    }

    action("staff_leave") { c ->
        val s = seat(c)
        if (s.optString("uid") != c.user().uid) throw Err(403, "not_yours", "This seat is not yours", "এই পদ আপনার নয়")
        staff.remove(s.getString("id"))
        JSONObject().put("ok", true)
    }
}
