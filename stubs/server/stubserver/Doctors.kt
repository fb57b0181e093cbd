/*
 * Doctor-part calls on the stub server (stubs/server, a stand-in for the app's backend): the
 * hospital directory (doctor/Hospitals), the weight log and its sharing (health/WeightApi) and
 * the safety check-in (doctor/SafetyApi).
 * Table "hospitals": listed hospitals {id, nameEn, nameBn, type, district (Bangla name), upazilaId,
 * unionId, address, phone}, seeded with a few and grown by admins. Table "hospitalRequests": asks
 * to add one, the same fields plus status "pending" and requesters [uid], for the admin part.
 * Table "weights" {id, uid, day, kg, at}; "weightShares" by "uid|providerUid" {uid, providerUid, at}.
 * Who may be shown one's weight: nutritionists booked by the user, read from table "appointments"
 * {id, uid (patient), providerUid, providerName, type}. Table "safetyContacts" by uid {mode, name,
 * pending, since, token, watcher}; "safetyCheckins" {id, uid, name, status, area, startedAt, backBy, doneAt}.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject

private const val DAY_MS = 86_400_000L
private const val UTC6 = 21_600_000L

/** Start of the UTC+6 day holding [ms], as the app's WeightDates counts days. */
private fun dayOf(ms: Long) = (ms + UTC6).let { it - Math.floorMod(it, DAY_MS) }

private fun User.name() = profile.optString("name").ifBlank { email.substringBefore('@') }

/** The first word of a name, all the people watching are told. */
private fun firstName(n: String) = n.trim().split(Regex("\\s+")).first()

private fun hospital(id: String, nameEn: String, nameBn: String, type: String, district: String, upazilaId: Int?) =
    JSONObject().put("id", id).put("nameEn", nameEn).put("nameBn", nameBn).put("type", type)
        .put("district", district).put("upazilaId", upazilaId).put("address", "").put("phone", "")

/** The same name, written with other spaces or case. */
private fun sameName(a: String, b: String) =
    a.isNotBlank() && a.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() } == b.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }

internal fun StubServer.doctors() {
    val hospitals = state.table("hospitals")
    listOf(
        hospital("h1", "Dhaka Medical College Hospital", "ঢাকা মেডিকেল কলেজ হাসপাতাল", "govt_mch", "ঢাকা", null),
        hospital("h2", "Square Hospital", "স্কয়ার হাসপাতাল", "private_hospital", "ঢাকা", null),
        hospital("h3", "Dhamrai Upazila Health Complex", "ধামরাই উপজেলা স্বাস্থ্য কমপ্লেক্স", "govt_uhc", "ঢাকা", 1),
        hospital("h4", "Chattogram Medical College Hospital", "চট্টগ্রাম মেডিকেল কলেজ হাসপাতাল", "govt_mch", "চট্টগ্রাম", null),
    ).forEach { hospitals[it.getString("id")] = it }

    action("hospitals") { c ->
        val district = c.str("district")
        JSONObject().put("items", JSONArray(hospitals.values.filter { it.optString("district") == district }))
    }

    // A listed hospital of the district with that name answers "exists"; a pending ask for it
    // takes the asker in ("merged"); else a new ask waits for an admin.
    action("hospital_request") { c ->
        val user = c.user()
        val district = c.str("district")
        val en = c.body.optString("nameEn").trim()
        val bn = c.body.optString("nameBn").trim()
        if (en.isEmpty() && bn.isEmpty()) throw Err(400, "bad_request", "Missing name", "নাম দেওয়া নেই")
        fun same(h: JSONObject) = h.optString("district") == district &&
            (sameName(en, h.optString("nameEn")) || sameName(bn, h.optString("nameBn")))
        hospitals.values.firstOrNull(::same)?.let { return@action JSONObject().put("exists", it) }
        val asks = state.table("hospitalRequests")
        asks.values.firstOrNull { it.optString("status") == "pending" && same(it) }?.let { ask ->
            val who = ask.getJSONArray("requesters")
            if ((0 until who.length()).none { who.optString(it) == user.uid }) who.put(user.uid)
            return@action JSONObject().put("merged", true)
        }
        val id = state.newId()
        asks[id] = JSONObject().put("id", id).put("nameEn", en).put("nameBn", bn)
            .put("type", c.body.optString("type")).put("district", district)
            .put("upazilaId", c.body.opt("upazilaId")).put("unionId", c.body.opt("unionId"))
            .put("address", c.body.optString("address")).put("phone", c.body.optString("phone"))
            .put("status", "pending").put("requesters", JSONArray().put(user.uid))
            .put("createdAt", System.currentTimeMillis())
        JSONObject().put("ok", true)
    }
}

internal fun StubServer.weights() {
    val weights = state.table("weights")
    val shares = state.table("weightShares")
    fun items(uid: String) = JSONObject().put("items", JSONArray(weights.values.filter { it.optString("uid") == uid }.sortedBy { it.optLong("day") }))
    fun pro(uid: String, providerUid: String, at: Long): JSONObject {
        val a = state.table("appointments").values.firstOrNull { it.optString("uid") == uid && it.optString("providerUid") == providerUid }
        return JSONObject().put("providerUid", providerUid).put("name", a?.optString("providerName") ?: state.users[providerUid]?.name() ?: "")
            .put("at", at).put("typeLabel", "Nutritionist")
    }
    fun booked(uid: String) = state.table("appointments").values
        .filter { it.optString("uid") == uid && it.optString("type") == "nutritionist" }.map { it.optString("providerUid") }.distinct()
    fun lists(uid: String): JSONObject {
        val mine = shares.values.filter { it.optString("uid") == uid }
        val on = mine.map { it.optString("providerUid") }.toSet()
        return JSONObject().put("shares", JSONArray(mine.map { pro(uid, it.optString("providerUid"), it.optLong("at")) }))
            .put("canShare", JSONArray(booked(uid).filter { it !in on }.map { pro(uid, it, 0L) }))
    }

    // With an appointmentId, the provider of that appointment reads the patient's log, if shared.
    action("weight_list") { c ->
        val me = c.user().uid
        val appointmentId = c.body.optString("appointmentId")
        if (appointmentId.isEmpty()) {
            val o = lists(me)
            return@action items(me).put("shares", o.get("shares")).put("canShare", o.get("canShare"))
        }
        val a = state.table("appointments")[appointmentId]
        val patient = a?.optString("uid")
        if (a == null || a.optString("providerUid") != me || shares["$patient|$me"] == null) {
            throw Err(403, "not_shared", "This patient does not share their weight with you", "এই রোগী আপনাকে ওজন দেখান না")
        }
        items(patient!!)
    }

    action("weight_add") { c ->
        val me = c.user().uid
        val kg = c.body.optDouble("kg")
        if (kg.isNaN() || kg < 2.0 || kg > 300.0) throw Err(400, "bad_kg", "Write 2 to 300 kg", "২ থেকে ৩০০ কেজির মধ্যে লিখুন")
        val now = System.currentTimeMillis()
        val day = if (c.body.has("day")) dayOf(c.body.optLong("day")) else dayOf(now)
        if (day > dayOf(now) || day < dayOf(now) - 366 * DAY_MS) {
            throw Err(400, "bad_day", "Pick a day of the last year", "গত এক বছরের মধ্যে একটা দিন বেছে নিন")
        }
        val id = state.newId()
        weights[id] = JSONObject().put("id", id).put("uid", me).put("day", day).put("kg", kg).put("at", now)
        items(me)
    }

    action("weight_delete") { c ->
        val me = c.user().uid
        val row = weights[c.str("id")]
        if (row == null || row.optString("uid") != me) throw Err(404, "not_found", "This weight no longer exists", "এই ওজনটি আর নেই")
        weights.remove(row.optString("id"))
        items(me)
    }

    action("weight_share_set") { c ->
        val me = c.user().uid
        val provider = c.str("providerUid")
        if (c.body.optBoolean("share")) {
            if (provider !in booked(me)) throw Err(403, "not_booked", "Book this nutritionist first", "আগে এই পুষ্টিবিদের সিরিয়াল নিন")
            shares.getOrPut("$me|$provider") { JSONObject().put("uid", me).put("providerUid", provider).put("at", System.currentTimeMillis()) }
        } else shares.remove("$me|$provider")
        lists(me)
    }

    // The nutritionist's view: who shares with them, with their last reading.
    action("weight_patients") { c ->
        val me = c.user().uid
        JSONObject().put("items", JSONArray(shares.values.filter { it.optString("providerUid") == me }.map { sh ->
            val uid = sh.optString("uid")
            val log = weights.values.filter { it.optString("uid") == uid }
            val last = log.maxByOrNull { it.optLong("day") }
            val a = state.table("appointments").values.firstOrNull { it.optString("uid") == uid && it.optString("providerUid") == me }
            JSONObject().put("name", state.users[uid]?.name() ?: "").put("sharedAt", sh.optLong("at")).put("n", log.size)
                .put("last", last?.let { JSONObject().put("day", it.optLong("day")).put("kg", it.optDouble("kg")) })
                .put("appointmentId", a?.optString("id") ?: "")
        }))
    }
}

internal fun StubServer.safety() {
    val contacts = state.table("safetyContacts")
    val checkins = state.table("safetyCheckins")
    fun contact(uid: String) = contacts[uid]?.let { JSONObject(it.toString()).apply { remove("token"); remove("watcher") } }
    fun out(o: JSONObject) = JSONObject(o.toString())
        .put("overdue", o.optString("status") == "out" && System.currentTimeMillis() > o.optLong("backBy"))
    fun active(uid: String) = checkins.values.lastOrNull { it.optString("uid") == uid && it.optString("status") == "out" }
    fun byToken(token: String) = contacts.entries.firstOrNull { it.value.optString("token") == token && it.value.optBoolean("pending") }
        ?: throw Err(410, "link_gone", "This link no longer works", "এই লিংক আর কাজ করে না")

    action("safety_contact_get") { c -> JSONObject().put("contact", contact(c.user().uid)) }

    // An account contact is asked by an invite link and stays pending until they agree.
    action("safety_contact_set") { c ->
        val me = c.user().uid
        val mode = c.str("mode")
        if (mode != "account" && mode != "link") throw Err(400, "bad_request", "Unknown mode", "অজানা ধরন")
        val row = JSONObject().put("mode", mode).put("pending", mode == "account").put("since", System.currentTimeMillis())
        val token = if (mode == "account") state.newId() else null
        if (token != null) row.put("token", token)
        contacts[me] = row
        JSONObject().put("contact", contact(me)).put("inviteLink", token?.let { "https://server.example/s/join/$it" })
    }

    action("safety_contact_remove") { c -> contacts.remove(c.user().uid); JSONObject().put("ok", true) }

    action("safety_join_preview") { c ->
        c.user()
        JSONObject().put("name", state.users[byToken(c.str("token")).key]?.name() ?: "")
    }

    action("safety_join") { c ->
        val me = c.user()
        val (uid, row) = byToken(c.str("token"))
        if (uid == me.uid) throw Err(400, "self", "You cannot look out for yourself", "নিজের খোঁজ রাখা যায় না")
        row.put("pending", false).put("name", me.name()).put("watcher", me.uid).put("since", System.currentTimeMillis()).remove("token")
        JSONObject().put("name", state.users[uid]?.name() ?: "")
    }

    // The watcher stops: the person's contact is cleared.
    action("safety_leave") { c ->
        val me = c.user().uid
        val uid = c.str("uid")
        if (contacts[uid]?.optString("watcher") == me) contacts.remove(uid)
        JSONObject().put("ok", true)
    }

    action("safety_start") { c ->
        val me = c.user()
        val contact = contacts[me.uid]?.takeIf { !it.optBoolean("pending") }
            ?: throw Err(400, "no_contact", "First choose someone in ⚙ › Safety", "আগে ⚙ › নিরাপত্তা-য় একজনকে বেছে নিন")
        val backBy = c.body.optLong("backBy")
        val now = System.currentTimeMillis()
        if (backBy <= now) throw Err(400, "bad_time", "Pick a later time", "পরের একটা সময় বেছে নিন")
        active(me.uid)?.put("status", "back")?.put("doneAt", now)
        val booking = c.body.optString("bookingId").takeIf { it.isNotEmpty() }?.let { state.table("homeBookings")[it] }
        val area = booking?.optString("area") ?: c.body.optString("district")
        val id = state.newId()
        val row = JSONObject().put("id", id).put("uid", me.uid).put("name", firstName(me.name())).put("status", "out")
            .put("area", area).put("startedAt", now).put("backBy", backBy)
        checkins[id] = row
        JSONObject().put("checkin", out(row)).put("link", if (contact.optString("mode") == "link") "https://server.example/s/out/$id" else null)
    }

    action("safety_extend") { c ->
        val row = active(c.user().uid) ?: throw Err(404, "not_out", "You are not out", "আপনি বাইরে নেই")
        val backBy = c.body.optLong("backBy")
        if (backBy <= System.currentTimeMillis()) throw Err(400, "bad_time", "Pick a later time", "পরের একটা সময় বেছে নিন")
        JSONObject().put("checkin", out(row.put("backBy", backBy)))
    }

    action("safety_back") { c ->
        val me = c.user().uid
        active(me)?.put("status", "back")?.put("doneAt", System.currentTimeMillis())
        JSONObject().put("ok", true)
    }

    action("safety_mine") { c ->
        val me = c.user().uid
        val mine = checkins.values.filter { it.optString("uid") == me }
        JSONObject().put("contact", contact(me)).put("active", active(me)?.let(::out))
            .put("recent", JSONArray(mine.filter { it.optString("status") != "out" }.takeLast(10).map(::out)))
    }

    action("safety_watching") { c ->
        val me = c.user().uid
        val people = contacts.filter { it.value.optString("watcher") == me && !it.value.optBoolean("pending") }.keys
        JSONObject().put("people", JSONArray(people.map { JSONObject().put("uid", it).put("name", state.users[it]?.name() ?: "") }))
            .put("items", JSONArray(checkins.values.filter { it.optString("uid") in people }.map(::out)))
    }
}
