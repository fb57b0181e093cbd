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
        val me = c.acting()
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
        val me = c.acting()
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
        val me = c.acting()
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
            val last = log.maxWithOrNull(compareBy({ it.optLong("day") }, { it.optLong("at") }))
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
        JSONObject().put("contact", contact(me)).put("inviteLink", token?.let { "https://api.service.example/s/join/$it" })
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

/*
 * Home care (doctor/HomeCare, doctor/HomeBookApi). A worker is a row of table "providers" (written
 * by provider_save) whose homeVisit is enabled. Tables: "homeFees" by uid {services [{service, fee}],
 * night, travel}; "homePay" by uid {mode, advance, refundHours}; "homeAway" by uid {until};
 * "homeCalls" by "uid|proUid" {uid, proUid, at}; "homeRatings" by "uid|proUid" {rating, comment,
 * fee, served, at}; "homeBookings" {id, uid (patient), providerUid, providerType, providerName, day, time,
 * district, upazilaId, area, services [{service, name, fee}], nightFee, travelFee, total, priced,
 * patientName, address, phone, note, status (requested|accepted|declined|cancelled|not_there|done),
 * declineReason, reasonNote, cancelledBy, amountTaken, lines, createdAt, closedAt, rated}.
 */
internal fun StubServer.homeCare() {
    val providers = state.table("providers")
    val fees = state.table("homeFees")
    val pays = state.table("homePay")
    val away = state.table("homeAway")
    val calls = state.table("homeCalls")
    val ratings = state.table("homeRatings")
    val bookings = state.table("homeBookings")
    fun visit(uid: String) = providers[uid]?.optJSONObject("homeVisit")?.takeIf { it.optBoolean("enabled") }
    fun strs(a: JSONArray?) = (0 until (a?.length() ?: 0)).map { a!!.optString(it) }
    fun ints(a: JSONArray?) = (0 until (a?.length() ?: 0)).map { a!!.optInt(it) }
    fun feeOf(uid: String, service: String): Double? = fees[uid]?.optJSONArray("services")?.let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.firstOrNull { it.optString("service") == service }
    }?.takeIf { !it.isNull("fee") && it.has("fee") }?.optDouble("fee")
    fun num(o: JSONObject?, k: String): Double? = o?.takeIf { it.has(k) && !it.isNull(k) }?.optDouble(k)
    fun awayNow(uid: String) = (away[uid]?.optLong("until") ?: 0L) > System.currentTimeMillis()
    fun booking(c: Call): JSONObject = bookings[c.str("id")]
        ?: throw Err(404, "not_found", "This booking no longer exists", "এই বুকিং আর নেই")
    fun mineAsPro(c: Call): JSONObject = booking(c).also {
        if (it.optString("providerUid") != c.user().uid) throw Err(403, "not_yours", "This is not your booking", "এটা আপনার বুকিং নয়")
    }
    fun segment(b: JSONObject) = when (b.optString("status")) { "requested" -> "new"; "accepted" -> "agreed"; else -> "done" }
    // What one side sees: the patient's address, phone and note reach the worker only after "yes".
    fun out(b: JSONObject, me: String): JSONObject {
        val o = JSONObject(b.toString())
        val pro = b.optString("providerUid") == me
        val status = b.optString("status")
        if (pro && status == "requested") { o.remove("address"); o.remove("phone"); o.remove("note") }
        if (!pro && status == "accepted") o.put("providerPhone", visit(b.optString("providerUid"))?.optString("phone"))
        state.table("payRequests")[b.optString("payRequestId")]?.let { o.put("payStatus", it.optString("status")) }
        return o.put("canCancel", status == "requested" || status == "accepted")
            .put("canRate", !pro && status == "done" && !b.optBoolean("rated"))
            .put("canDone", pro && status == "accepted").put("canNotThere", pro && status == "accepted")
            .put("canReceipt", pro && status == "done")
    }
    fun proOut(uid: String, me: String?): JSONObject {
        val p = providers.getValue(uid)
        val v = visit(uid)!!
        val mine = ratings.values.filter { it.optString("proUid") == uid }
        val f = fees[uid]
        val pay = pays[uid]
        return JSONObject().put("uid", uid).put("type", p.optString("type")).put("name", p.optString("name"))
            .put("specialties", p.optJSONArray("specialties") ?: JSONArray()).put("degrees", p.optString("degrees"))
            .put("gender", state.users[uid]?.profile?.optString("gender") ?: "")
            .put("services", v.optJSONArray("services") ?: JSONArray()).put("radiusKm", v.optInt("radiusKm", 5))
            .put("upazilaIds", v.optJSONArray("upazilaIds") ?: JSONArray()).put("schedule", v.optString("schedule"))
            .put("fee", v.optString("fee")).put("noFee", v.optBoolean("noFee")).put("times", v.optJSONArray("times") ?: JSONArray())
            .put("district", v.optString("baseDistrict")).put("system", p.optString("system"))
            .put("rating", if (mine.isEmpty()) 0.0 else mine.map { it.optInt("rating") }.average()).put("ratingCount", mine.size)
            .put("called", me != null && calls["$me|$uid"] != null).put("myRating", me?.let { ratings["$it|$uid"]?.optInt("rating") } ?: 0)
            .put("canRate", me != null && calls["$me|$uid"] != null)
            .put("bookable", !awayNow(uid)).put("awayToday", awayNow(uid))
            .put("fees", JSONObject().put("services", f?.optJSONArray("services") ?: JSONArray())
                .put("night", f?.opt("night") ?: JSONObject.NULL).put("travel", f?.opt("travel") ?: JSONObject.NULL))
            .put("pay", JSONObject().put("mode", pay?.optString("mode") ?: "none").put("advance", pay?.opt("advance") ?: JSONObject.NULL))
    }

    action("home_providers") { c ->
        val type = c.str("type")
        val upazila = c.body.takeIf { it.has("upazilaId") }?.optInt("upazilaId")
        val district = c.body.optString("district").ifBlank { null }
        val service = c.body.optString("service").ifBlank { null }
        val female = c.body.optBoolean("female")
        val system = c.body.optString("system").ifBlank { null }
        val items = providers.values.filter { p ->
            val v = visit(p.optString("uid")) ?: return@filter false
            p.optString("type") == type && !p.optBoolean("suspended") &&
                (service == null || service in strs(v.optJSONArray("services"))) &&
                (!female || state.users[p.optString("uid")]?.profile?.optString("gender") == "female") &&
                (system == null || state.table("badges")[p.optString("uid")]?.optString("system") == system) &&
                (upazila == null || upazila in ints(v.optJSONArray("upazilaIds"))) &&
                (upazila != null || district == null || v.optString("baseDistrict") == district)
        }.map { proOut(it.optString("uid"), c.uid) }
        JSONObject().put("items", JSONArray(items))
    }

    // The number is given to a signed-in caller, who may then rate the worker.
    action("home_contact") { c ->
        val me = c.user().uid
        val uid = c.str("uid")
        val v = visit(uid) ?: throw Err(404, "not_found", "This worker no longer visits homes", "ইনি আর বাসায় সেবা দেন না")
        val now = System.currentTimeMillis()
        // Every call's time is kept for the worker's call log (WorkReports.kt).
        calls["$me|$uid"] = JSONObject().put("uid", me).put("proUid", uid).put("at", now)
            .put("times", (calls["$me|$uid"]?.optJSONArray("times") ?: JSONArray()).put(now))
        JSONObject().put("phone", v.optString("phone"))
    }

    action("home_my_calls") { c ->
        val me = c.user().uid
        JSONObject().put("items", JSONArray(calls.values.filter { it.optString("uid") == me }.sortedByDescending { it.optLong("at") }.map { call ->
            val uid = call.optString("proUid")
            val p = providers[uid]
            JSONObject().put("uid", uid).put("name", p?.optString("name") ?: "").put("type", p?.optString("type") ?: "")
                .put("at", call.optLong("at")).put("myRating", ratings["$me|$uid"]?.optInt("rating") ?: 0)
                .put("canRate", true).put("listed", visit(uid) != null)
        }))
    }

    // A rating needs a call to the worker, or a done booking of the caller's with them.
    action("home_rate") { c ->
        val me = c.user().uid
        val uid = c.str("uid")
        val stars = c.body.optInt("rating")
        if (stars !in 1..5) throw Err(400, "bad_rating", "Choose 1 to 5 stars", "১ থেকে ৫ তারা বেছে নিন")
        val bookingId = c.body.optString("bookingId").ifBlank { null }
        if (bookingId != null) {
            val b = bookings[bookingId]
            if (b == null || b.optString("uid") != me || b.optString("providerUid") != uid || b.optString("status") != "done") {
                throw Err(403, "cannot_rate", "Rate after the visit is done", "ভিজিট শেষ হলে রেটিং দিন")
            }
            b.put("rated", true)
        } else if (calls["$me|$uid"] == null) {
            throw Err(403, "cannot_rate", "Call this worker before rating", "রেটিং দিতে আগে ফোন করুন")
        }
        ratings["$me|$uid"] = JSONObject().put("uid", me).put("proUid", uid).put("rating", stars)
            .put("comment", c.body.optString("comment")).put("fee", c.body.opt("fee") ?: JSONObject.NULL)
            .put("served", c.body.optBoolean("served")).put("at", System.currentTimeMillis())
        JSONObject().put("ok", true)
    }

    action("home_book") { c ->
        val me = state.users.getValue(c.acting())
        val uid = c.str("uid")
        val v = visit(uid) ?: throw Err(404, "not_found", "This worker no longer visits homes", "ইনি আর বাসায় সেবা দেন না")
        if (uid == me.uid) throw Err(400, "self", "You cannot book yourself", "নিজেকে বুক করা যায় না")
        if (awayNow(uid)) throw Err(409, "away", "Not taking visits today", "আজ ভিজিট নিচ্ছেন না")
        val picked = strs(c.body.optJSONArray("services"))
        if (picked.isEmpty() || !strs(v.optJSONArray("services")).containsAll(picked)) {
            throw Err(400, "bad_service", "Pick a service this worker gives", "ইনি দেন এমন সেবা বেছে নিন")
        }
        val phone = c.str("phone")
        val address = c.str("address")
        val time = c.str("time")
        val hour = time.substringBefore(':').toIntOrNull() ?: throw Err(400, "bad_time", "Pick a time", "সময় বেছে নিন")
        val svc = picked.map { s -> JSONObject().put("service", s).put("name", "").put("fee", feeOf(uid, s) ?: JSONObject.NULL) }
        val priced = svc.all { !it.isNull("fee") }
        val night = if (hour >= 22 || hour < 6) num(fees[uid], "night") ?: 0.0 else 0.0
        val travel = num(fees[uid], "travel") ?: 0.0
        val p = providers.getValue(uid)
        val id = state.newId()
        val b = JSONObject().put("id", id).put("uid", me.uid).put("providerUid", uid).put("providerType", p.optString("type"))
            .put("providerName", p.optString("name")).put("day", c.body.optLong("day")).put("time", time)
            .put("district", c.str("district")).put("upazilaId", c.body.optInt("upazilaId")).put("area", c.body.optString("district"))
            .put("services", JSONArray(svc)).put("nightFee", night).put("travelFee", travel)
            .put("total", if (priced) svc.sumOf { it.optDouble("fee") } + night + travel else JSONObject.NULL).put("priced", priced)
            .put("patientName", c.body.optString("patientName").ifBlank { me.profile.optString("name") })
            .put("address", address).put("phone", phone).put("note", c.body.optString("note"))
            .put("status", "requested").put("createdAt", System.currentTimeMillis())
        // The worker's online-payment terms go with the booking: an advance, or the whole bill.
        pays[uid]?.takeIf { it.optString("mode") != "none" }?.let { pay ->
            val amount = if (pay.optString("mode") == "advance") pay.optDouble("advance") else b.opt("total")
            b.put("pay", JSONObject().put("mode", pay.optString("mode")).put("amount", amount).put("refundHours", pay.optInt("refundHours", 6)))
        }
        bookings[id] = b
        state.notice(uid, "A new home visit request", "বাসায় ভিজিটের নতুন অনুরোধ", JSONObject().put("type", "home_booking").put("id", id))
        JSONObject().put("item", out(b, me.uid))
    }

    action("home_bookings_mine") { c ->
        val me = c.acting()
        JSONObject().put("items", JSONArray(bookings.values.filter { it.optString("uid") == me }
            .sortedByDescending { it.optLong("createdAt") }.map { out(it, me) }))
    }

    action("home_booking_get") { c ->
        val me = c.acting()
        val b = booking(c)
        val role = when (me) { b.optString("uid") -> "patient"; b.optString("providerUid") -> "provider"
            else -> throw Err(403, "not_yours", "This is not your booking", "এটা আপনার বুকিং নয়") }
        JSONObject().put("role", role).put("item", out(b, me))
    }

    action("home_bookings") { c ->
        val me = c.user().uid
        val seg = c.str("segment")
        val mine = bookings.values.filter { it.optString("providerUid") == me }
        JSONObject().put("items", JSONArray(mine.filter { segment(it) == seg }.sortedBy { it.optLong("day") }.map { out(it, me) }))
            .put("counts", JSONObject().put("new", mine.count { segment(it) == "new" }).put("agreed", mine.count { segment(it) == "agreed" }))
            .put("next", JSONObject.NULL)
    }

    // "yes" takes the visit; a refusal needs a reason, and "other" a note.
    action("home_booking_answer") { c ->
        val b = mineAsPro(c)
        if (b.optString("status") != "requested") throw Err(409, "answered", "This request is already answered", "এই অনুরোধের উত্তর দেওয়া হয়েছে")
        if (c.body.optBoolean("accept")) {
            b.put("status", "accepted")
            // The worker's online terms (home_book) are asked of the patient once the visit is taken.
            b.optJSONObject("pay")?.takeIf { it.optDouble("amount", 0.0) > 0 }?.let { pay ->
                try {
                    b.put("payRequestId", newPay("home", b.optString("providerUid"), b.optString("providerName"), b.optString("uid"), "home_booking",
                        b.optString("id"), if (pay.optString("mode") == "advance") "home_advance" else "home_fee", pay.optDouble("amount")).getString("id"))
                } catch (_: Err) { // no numbers yet, or frozen: taken without online payment
                }
            }
        } else {
            val reason = c.str("reason")
            if (reason == "other" && c.body.optString("note").isBlank()) throw Err(400, "bad_reason", "Write the reason", "কারণ লিখুন")
            b.put("status", "declined").put("declineReason", reason).put("reasonNote", c.body.optString("note")).put("closedAt", System.currentTimeMillis())
        }
        state.notice(b.optString("uid"), "Your home visit request was answered", "বাসায় ভিজিটের অনুরোধের উত্তর এসেছে",
            JSONObject().put("type", "home_booking").put("id", b.optString("id")))
        JSONObject().put("item", out(b, c.user().uid))
    }

    action("home_booking_cancel") { c ->
        val me = c.acting()
        val b = booking(c)
        val by = when (me) { b.optString("uid") -> "patient"; b.optString("providerUid") -> "provider"
            else -> throw Err(403, "not_yours", "This is not your booking", "এটা আপনার বুকিং নয়") }
        if (b.optString("status") !in setOf("requested", "accepted")) throw Err(409, "closed", "This booking is already closed", "এই বুকিং বন্ধ হয়ে গেছে")
        b.put("status", "cancelled").put("cancelledBy", by).put("declineReason", c.body.optString("reason").ifBlank { null } ?: JSONObject.NULL)
            .put("reasonNote", c.body.optString("note")).put("closedAt", System.currentTimeMillis())
        JSONObject().put("item", out(b, me))
    }

    action("home_booking_not_there") { c ->
        val b = mineAsPro(c)
        if (b.optString("status") != "accepted") throw Err(409, "not_agreed", "Only an agreed visit", "শুধু ঠিক হওয়া ভিজিট")
        b.put("status", "not_there").put("closedAt", System.currentTimeMillis())
        JSONObject().put("item", out(b, c.user().uid))
    }

    // Closing a visit (or giving its receipt again): the bill from the lines, fees and discount,
    // and what was taken; what was paid online beyond the bill is owed back.
    action("home_booking_done") { c ->
        val b = mineAsPro(c)
        if (b.optString("status") !in setOf("accepted", "done")) throw Err(409, "not_agreed", "Only an agreed visit", "শুধু ঠিক হওয়া ভিজিট")
        val lines = c.body.optJSONArray("lines")
        val taken = c.body.optDouble("taken", 0.0)
        if (taken < 0) throw Err(400, "bad_amount", "Write the amount", "টাকার পরিমাণ লিখুন")
        val bill = if (lines == null) b.optDouble("total", taken) else {
            val rows = (0 until lines.length()).map { lines.getJSONObject(it) }
            val fs = c.body.optJSONArray("fees")
            rows.sumOf { it.optDouble("price") * it.optInt("qty", 1) } +
                (0 until (fs?.length() ?: 0)).sumOf { fs!!.getJSONObject(it).optDouble("amount") } - c.body.optDouble("disc", 0.0)
        }.coerceAtLeast(0.0)
        val paid = state.table("payRequests")[b.optString("payRequestId")]?.takeIf { it.optString("status") == "confirmed" }?.optDouble("amount") ?: 0.0
        if (lines != null) b.put("lines", lines).put("total", bill).put("method", c.body.optString("method"))
        b.put("status", "done").put("amountTaken", taken).put("closedAt", System.currentTimeMillis())
        JSONObject().put("item", out(b, c.user().uid)).put("owedBack", (paid + taken - bill).coerceAtLeast(0.0))
    }

    action("home_fees_get") { c ->
        val me = c.user().uid
        val f = fees[me]
        val offered = visit(me)?.optJSONArray("services")?.let(::strs) ?: emptyList()
        val set = f?.optJSONArray("services")?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } } ?: emptyList()
        val rows = (offered + set.map { it.optString("service") }).distinct().map { s ->
            JSONObject().put("service", s).put("fee", set.firstOrNull { it.optString("service") == s }?.opt("fee") ?: JSONObject.NULL)
                .put("offered", s in offered)
        }
        JSONObject().put("services", JSONArray(rows)).put("night", f?.opt("night") ?: JSONObject.NULL)
            .put("travel", f?.opt("travel") ?: JSONObject.NULL)
    }

    action("home_fees_set") { c ->
        val me = c.user().uid
        val rows = c.body.optJSONArray("services") ?: JSONArray()
        for (i in 0 until rows.length()) {
            if (rows.getJSONObject(i).optDouble("fee", -1.0) < 0) throw Err(400, "bad_fee", "Write the fee", "ফি লিখুন")
        }
        fees[me] = JSONObject().put("services", rows).put("night", c.body.opt("night") ?: JSONObject.NULL)
            .put("travel", c.body.opt("travel") ?: JSONObject.NULL)
        JSONObject().put("ok", true)
    }

    action("home_pay_get") { c ->
        val me = c.user().uid
        val p = pays[me]
        val methods = state.table("paySettings")["home|$me"]?.optJSONArray("methods")
        val numbers = (0 until (methods?.length() ?: 0)).any { methods!!.getJSONObject(it).optString("number").isNotBlank() }
        JSONObject().put("mode", p?.optString("mode") ?: "none").put("advance", p?.opt("advance") ?: JSONObject.NULL)
            .put("refundHours", p?.optInt("refundHours", 6) ?: 6).put("numbersReady", numbers)
    }

    action("home_pay_set") { c ->
        val me = c.user().uid
        val mode = c.str("mode")
        if (mode !in setOf("none", "advance", "full")) throw Err(400, "bad_mode", "Unknown mode", "অজানা ধরন")
        if (mode == "advance" && c.body.optDouble("advance", 0.0) <= 0) throw Err(400, "bad_amount", "Write the amount", "টাকার পরিমাণ লিখুন")
        pays[me] = JSONObject().put("mode", mode).put("advance", if (mode == "advance") c.body.opt("advance") else JSONObject.NULL)
            .put("refundHours", c.body.optInt("refundHours", 6))
        JSONObject().put("ok", true)
    }

    // Away is kept until the end of the Dhaka day.
    action("home_today_set") { c ->
        val me = c.user().uid
        if (c.body.optBoolean("away")) {
            val until = dayOf(System.currentTimeMillis()) + DAY_MS - UTC6
            away[me] = JSONObject().put("until", until)
            JSONObject().put("away", true).put("awayUntil", until)
        } else {
            away.remove(me)
            JSONObject().put("away", false)
        }
    }

    action("home_stats") { c ->
        val me = c.user().uid
        val v = providers[me]?.optJSONObject("homeVisit")
        val mine = calls.values.filter { it.optString("proUid") == me }
        JSONObject().put("enabled", v?.optBoolean("enabled") == true).put("blocked", false)
            .put("listedNow", v?.optBoolean("enabled") == true && !awayNow(me))
            .put("reachable", v != null && (ints(v.optJSONArray("upazilaIds")).isNotEmpty() || v.has("lat")))
            .put("calls", mine.size).put("awayUntil", away[me]?.optLong("until") ?: JSONObject.NULL)
    }
}
