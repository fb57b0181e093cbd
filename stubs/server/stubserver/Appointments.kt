/*
 * Appointments on the stub server (stubs/server, a stand-in for the app's backend): the calls of
 * doctor/Appointments, doctor/appointment (QueueApi, OnlineApi, ChamberDaysApi, TodayCountsApi),
 * doctor/packages (PkgApi) and the desk's calls of invoice/InvoiceApi (assistant_chambers, chamber_checkin).
 * Tables: "providers" by uid {uid, type, name, specialties, degrees, gender, listed, appointments,
 * chambers (as Chamber.toJson writes them), homeVisit, system, typeLabel, typeLabelEn};
 * "appointments" {id, uid and patientUid (the patient), patientName, providerUid, providerName, type,
 * chamberIndex, chamberKey, date (UTC midnight of the day), note, status, providerNote, serial,
 * state (queue: waiting|later|done|passed|no_show), late, online, payState, payRef, payNote, feeKind,
 * arrived, forName, createdAt, payRequestId (the chamber's advance, asked once confirmed when the
 * doctor's pay settings "chamber|doctorUid" set one for the chamber: Money.kt's newPay)};
 * "walkins" {id, providerUid, chamberKey, date, name, phone, serial, state}; "queues" by "providerUid|chamberKey|date" {started, current, paused, finished};
 * "closedDays" by "providerUid|chamberKey|date"; "pkgTypes", "pkgSales", "proposals".
 * A chamber shows its advance from those pay settings; a queue row its fee receipt, Money.kt's "invoices" row with its id as refId.
 * An assistant acts for a doctor with doctorUid when table "staff" holds their active seat
 * {kind: "chamber", bizId: doctorUid, uid} or they are on the doctor's team (Prescriptions.kt's
 * "rxteam" {doctorUid, email, status: "active"}, the team the app invites assistants to).
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.TimeZone

private const val APPT_DAY = 86_400_000L
private const val PKG_TYPES_MAX = 30
private val OPEN = setOf("pending", "confirmed")

/** Today in Dhaka, as UTC midnight of that date (the app's day values). */
internal fun dhakaToday(now: Long = System.currentTimeMillis()) = (now + 21_600_000L).let { it - Math.floorMod(it, APPT_DAY) }

private fun ymd(day: Long): String = Calendar.getInstance(TimeZone.getTimeZone("UTC")).run {
    timeInMillis = day
    "%04d-%02d-%02d".format(get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH))
}

private fun dayOf(ymd: String): Long? = ymd.split("-").mapNotNull { it.toIntOrNull() }.takeIf { it.size == 3 }?.let { (y, m, d) ->
    Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { clear(); set(y, m - 1, d) }.timeInMillis
}


private fun strs(a: JSONArray?) = if (a == null) emptyList() else (0 until a.length()).map { a.optString(it) }

/** A chamber's key, as the app's PkgLogic.chamberKey makes it. */
internal fun chamberKey(c: JSONObject) = when {
    c.optString("mode") == "online" -> "online"
    !c.isNull("hospitalId") && c.optString("hospitalId").isNotBlank() -> c.optString("hospitalId")
    else -> c.optString("placeName").ifBlank { c.optString("hospitalName") }
}

private fun notFound(): Nothing = throw Err(404, "not_found", "This no longer exists", "এটি আর নেই")

internal fun StubServer.appointments() {
    val providers = state.table("providers")
    val appts = state.table("appointments")
    val walkins = state.table("walkins")
    val queues = state.table("queues")
    val closed = state.table("closedDays")
    val types = state.table("pkgTypes")
    val sales = state.table("pkgSales")
    val proposals = state.table("proposals")

    fun nameOf(uid: String) = state.users[uid]?.let { u -> u.profile.optString("name").ifBlank { u.email.substringBefore('@') } }.orEmpty()

    /** The doctor the caller works for: doctorUid when they are that doctor or hold a seat there. */
    fun doctor(c: Call): String {
        val me = c.user().uid
        val d = c.body.optString("doctorUid").ifBlank { return me }
        if (d != me && state.table("staff").values.none {
                it.optString("bizId") == d && it.optString("uid") == me && it.optString("status") == "active"
            } && state.table("rxteam")["$d|${c.user().email}"]?.optString("status") != "active") throw Err(403, "not_member", "You don't work here", "আপনি এখানে কাজ করেন না")
        return d
    }

    fun chambersOf(p: JSONObject?) = objs(p?.optJSONArray("chambers"))

    /** A stored chamber as Chamber.parse reads it: with its place's names. */
    fun chamberOut(c: JSONObject): JSONObject {
        val o = JSONObject(c.toString())
        if (c.optString("placeName").isNotBlank()) o.put("hospitalName", c.optString("placeName")).put("custom", true)
        state.table("hospitals")[c.optString("hospitalId")]?.let { h ->
            o.put("hospitalName", h.optString("nameEn")).put("hospitalNameBn", h.optString("nameBn")).put("district", h.optString("district"))
        }
        if (c.optString("mode") == "online" && o.optString("hospitalName").isBlank()) o.put("hospitalName", "Online video consultation")
        return o
    }

    /** The chamber's advance of the doctor's pay settings ({chamberKey, amount, refundableUntilHoursBefore}), as Chamber.parse reads it. */
    fun advanceOf(providerUid: String, c: JSONObject) = objs(state.table("paySettings")["chamber|$providerUid"]?.optJSONArray("advances"))
        .firstOrNull { it.optString("chamberKey") == chamberKey(c) }

    fun providerOut(p: JSONObject) = JSONObject(p.toString()).put("chambers", JSONArray(chambersOf(p).map {
        chamberOut(it).put("advance", advanceOf(p.optString("uid"), it) ?: JSONObject.NULL) }))

    fun chamberByKey(providerUid: String, key: String) = chambersOf(providers[providerUid]).firstOrNull { chamberKey(it) == key }

    fun chamberName(c: JSONObject?) = c?.let { chamberOut(it) }?.optString("hospitalName").orEmpty()

    fun mine(c: Call, a: JSONObject, provider: Boolean): JSONObject {
        val ok = if (provider) a.optString("providerUid") == doctor(c) else a.optString("uid") == c.acting()
        if (!ok) throw Err(403, "not_yours", "This booking is not yours", "এই বুকিং আপনার নয়")
        return a
    }

    fun appt(c: Call, key: String = "id") = appts[c.str(key)] ?: notFound()

    /** A confirmed chamber visit asks for the chamber's advance; without payment numbers it goes on without one. */
    fun askAdvance(a: JSONObject) {
        val d = a.optString("providerUid")
        val amount = objs(state.table("paySettings")["chamber|$d"]?.optJSONArray("advances"))
            .firstOrNull { it.optString("chamberKey") == a.optString("chamberKey") }?.optDouble("amount", 0.0) ?: 0.0
        if (a.optBoolean("online") || amount <= 0 || a.has("payRequestId")) return
        try {
            a.put("payRequestId", newPay("chamber", d, a.optString("providerName"), a.optString("uid"), "appointment", a.optString("id"), "booking_advance", amount).getString("id"))
        } catch (_: Err) { // no numbers yet, or frozen: booked without an advance
        }
    }

    // ---- the directory ----

    action("providers") { c ->
        val b = c.body
        val type = b.optString("type", "doctor")
        val specialty = b.optString("specialty")
        val gender = b.optString("gender")
        val district = b.optString("district")
        val online = b.optBoolean("online")
        val system = b.optString("system")
        val hospitalId = b.optString("hospitalId")
        val hospitalQ = b.optString("hospitalQ").trim().lowercase()
        val upazila = b.opt("upazilaId")?.toString()
        val minFee = b.optDouble("minFee").takeUnless { it.isNaN() }
        val maxFee = b.optDouble("maxFee").takeUnless { it.isNaN() }
        // The asked day (today, tomorrow or a date, UTC midnight as the app keeps days) as its weekday.
        val day = if (b.has("date")) b.optLong("date") else when (b.optString("day")) {
            "today" -> dhakaToday(); "tomorrow" -> dhakaToday() + APPT_DAY; else -> null }
        val weekday = day?.let { Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = it }.get(Calendar.DAY_OF_WEEK) - 1 }
        // A chamber's sittings: itself and its other time slots, each {days, start, end}.
        fun sittings(ch: JSONObject) = listOf(ch) + objs(ch.optJSONArray("times"))
        fun days(t: JSONObject) = (0 until (t.optJSONArray("days")?.length() ?: 0)).map { t.getJSONArray("days").optInt(it) }
        // Sitting now, read as a shop's hours are (PharmacyActions.kt's openNow): the days it sits and its start and end.
        fun sitsNow(ch: JSONObject) = sittings(ch).any { t ->
            openNow(JSONObject().put("openAt", t.optString("start")).put("closeAt", t.optString("end")).put("closedDays", JSONArray((0..6) - days(t).toSet())))
        }
        fun fee(ch: JSONObject) = ch.optString("fee").toDoubleOrNull()
        // A chamber meets the place, day, time and fee asked for.
        fun fits(ch: JSONObject): Boolean {
            val out = chamberOut(ch)
            val place = state.table("hospitals")[ch.optString("hospitalId")]
            return (!online || ch.optString("mode") == "online") &&
                (hospitalId.isEmpty() || ch.optString("hospitalId") == hospitalId) &&
                (hospitalQ.isEmpty() || out.optString("hospitalName").lowercase().contains(hospitalQ) || out.optString("hospitalNameBn").contains(hospitalQ)) &&
                (district.isEmpty() || out.optString("district") == district) &&
                (upazila == null || (ch.opt("upazilaId") ?: place?.opt("upazilaId"))?.toString() == upazila) &&
                (weekday == null || sittings(ch).any { weekday in days(it) }) && (!b.optBoolean("openNow") || sitsNow(ch)) &&
                (minFee == null || (fee(ch) ?: 0.0) >= minFee) && (maxFee == null || (fee(ch) ?: 0.0) <= maxFee)
        }
        val all = providers.values.filter { it.optString("type") == type && it.optBoolean("listed", true) && !it.optBoolean("suspended") }
        val sysOf = { p: JSONObject -> state.table("badges")[p.optString("uid")]?.optString("system").orEmpty() }
        val items = all.filter { p ->
            (specialty.isEmpty() || specialty in strs(p.optJSONArray("specialties"))) &&
                (gender.isEmpty() || p.optString("gender") == gender) && (system.isEmpty() || sysOf(p) == system) &&
                (!b.optBoolean("homeVisit") || p.optJSONObject("homeVisit") != null) && chambersOf(p).any(::fits)
        }.let { list -> if (b.optString("sort") == "open") list.sortedByDescending { p -> chambersOf(p).any(::sitsNow) } else list }
        val facets = all.flatMap { strs(it.optJSONArray("specialties")) }.groupingBy { it }.eachCount()
        val fees = all.flatMap { p -> chambersOf(p).mapNotNull(::fee) }
        JSONObject().put("items", JSONArray(items.map(::providerOut)))
            .put("facets", JSONObject().put("gender", all.any { it.optString("gender").isNotBlank() })
                .put("specialties", JSONArray(facets.map { (k, n) -> JSONObject().put("code", k).put("n", n) }))
                .put("systems", JSONArray(all.map(sysOf).filter { it.isNotEmpty() }.groupingBy { it }.eachCount().map { (k, n) -> JSONObject().put("code", k).put("n", n) }))
                .put("fee", if (fees.isEmpty()) JSONObject.NULL else JSONObject().put("min", fees.min().toInt()).put("max", fees.max().toInt())))
    }

    action("provider_me") { c ->
        JSONObject().put("provider", providers[c.user().uid]?.let(::providerOut) ?: JSONObject.NULL)
    }

    // Saving a chamber list drops the chambers that no longer take bookings; their open bookings
    // are cancelled and counted.
    action("provider_save") { c ->
        val u = c.user()
        val chambers = objs(c.body.optJSONArray("chambers"))
        if (chambers.any { it.optString("mode") != "online" && chamberKey(it).isBlank() }) {
            throw Err(400, "bad_chamber", "Pick the hospital or write the chamber's name", "হাসপাতাল বাছুন বা চেম্বারের নাম লিখুন")
        }
        val row = providers.getOrPut(u.uid) {
            JSONObject().put("uid", u.uid).put("type", state.table("badges")[u.uid]?.optString("type").orEmpty().ifBlank { "doctor" })
        }
        row.put("name", nameOf(u.uid)).put("listed", c.body.optBoolean("listed", true))
            .put("appointments", c.body.optBoolean("appointments")).put("specialties", c.body.optJSONArray("specialties") ?: JSONArray())
            .put("chambers", JSONArray(chambers)).put("homeVisit", c.body.opt("homeVisit") ?: JSONObject.NULL)
        val keys = chambers.filter { it.optBoolean("appointments") }.map(::chamberKey).toSet()
        val gone = appts.values.filter {
            it.optString("providerUid") == u.uid && it.optString("status") in OPEN && it.optString("chamberKey") !in keys
        }
        gone.forEach { a ->
            a.put("status", "cancelled").put("providerNote", "The chamber no longer takes bookings")
            state.notice(a.optString("uid"), "Your appointment was cancelled", "আপনার অ্যাপয়েন্টমেন্ট বাতিল হয়েছে", JSONObject().put("type", "appointment").put("id", a.optString("id")))
        }
        JSONObject().put("cancelled", gone.size)
    }

    // ---- booking ----

    action("book") { c ->
        val u = state.users.getValue(c.acting())
        val providerUid = c.str("providerUid")
        val p = providers[providerUid] ?: notFound()
        if (providerUid == u.uid) throw Err(400, "own_chamber", "You can't book yourself", "নিজের কাছে বুকিং করা যায় না")
        val chamber = chambersOf(p).getOrNull(c.body.optInt("chamberIndex", -1))
        if (!p.optBoolean("appointments") || chamber == null || !chamber.optBoolean("appointments")) {
            throw Err(409, "not_bookable", "This chamber takes no bookings in the app", "এই চেম্বারে অ্যাপে বুকিং হয় না")
        }
        val date = c.body.optLong("date")
        if (date < dhakaToday() - APPT_DAY || date > dhakaToday() + 60 * APPT_DAY) {
            throw Err(400, "bad_date", "Pick today or a later date", "আজ বা পরের কোনো তারিখ দিন")
        }
        val weekday = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = date }.get(Calendar.DAY_OF_WEEK) - 1
        val days = (listOf(chamber) + objs(chamber.optJSONArray("times"))).flatMap { (0 until (it.optJSONArray("days")?.length() ?: 0)).map { i -> it.getJSONArray("days").optInt(i) } }
        val key = chamberKey(chamber)
        if ((days.isNotEmpty() && weekday !in days) || closed.containsKey("$providerUid|$key|$date")) {
            throw Err(409, "chamber_closed", "The chamber is closed that day", "সেদিন চেম্বার বন্ধ")
        }
        val memberId = c.body.optString("memberId")
        val forName = if (memberId.isEmpty()) "" else objs(state.table("family")[u.uid]?.optJSONArray("family"))
            .firstOrNull { it.optString("id") == memberId }?.optString("name") ?: throw Err(400, "bad_member", "Not in your family list", "আপনার পরিবারের তালিকায় নেই")
        if (appts.values.any {
                it.optString("uid") == u.uid && it.optString("providerUid") == providerUid && it.optLong("date") == date &&
                    it.optString("forName") == forName && it.optString("status") in OPEN
            }) throw Err(409, "already_booked", "You already have a booking that day", "সেদিন আপনার বুকিং আছে")
        val online = chamber.optString("mode") == "online"
        val id = state.newId()
        val a = JSONObject().put("id", id).put("uid", u.uid).put("patientUid", u.uid).put("patientName", nameOf(u.uid))
            .put("patientPhone", u.profile.optString("phone")).put("providerUid", providerUid).put("providerName", p.optString("name"))
            .put("type", p.optString("type")).put("chamberIndex", c.body.optInt("chamberIndex")).put("chamberKey", key)
            .put("date", date).put("note", c.body.optString("note").take(300)).put("status", "pending").put("serial", 0)
            .put("providerNote", "").put("state", "waiting").put("forName", forName).put("online", online)
            .put("payState", if (online && !chamber.optBoolean("noFee") && chamber.optString("fee").isNotBlank()) "unpaid" else "none")
            .put("createdAt", System.currentTimeMillis())
        appts[id] = a
        state.notice(providerUid, "New appointment request", "নতুন অ্যাপয়েন্টমেন্টের অনুরোধ", JSONObject().put("type", "appointment").put("id", id))
        JSONObject().put("id", id).put("status", "pending")
    }

    /** The chamber advance the patient has paid on [a] (confirmed by the doctor), else 0. */
    fun advancePaid(a: JSONObject) = state.table("payRequests")[a.optString("payRequestId")]
        ?.takeIf { it.optString("status") == "confirmed" }?.optDouble("amount") ?: 0.0

    fun apptOut(a: JSONObject, role: String): JSONObject {
        val chamber = chamberByKey(a.optString("providerUid"), a.optString("chamberKey"))
        val out = chamber?.let(::chamberOut)
        val other = if (role == "provider") a.optString("patientName") else a.optString("providerName")
        val adv = state.table("payRequests")[a.optString("payRequestId")]
        return JSONObject().put("id", a.optString("id")).put("role", role).put("otherName", other)
            .put("type", a.optString("type")).put("chamber", out?.optString("hospitalName").orEmpty())
            .put("chamberBn", out?.optString("hospitalNameBn").orEmpty()).put("room", chamber?.optString("room").orEmpty())
            .put("start", chamber?.optString("start").orEmpty()).put("serial", a.optInt("serial"))
            .put("schedule", chamber?.optString("schedule").orEmpty()).put("date", a.optLong("date"))
            .put("note", a.optString("note")).put("status", a.optString("status")).put("providerNote", a.optString("providerNote"))
            .put("otherPhone", if (role == "provider") a.optString("patientPhone") else chamber?.optString("serialPhone").orEmpty())
            .put("createdAt", a.optLong("createdAt")).put("otherKey", if (role == "provider") a.optString("uid") else a.optString("providerUid"))
            .put("online", a.optBoolean("online")).put("payState", a.optString("payState")).put("payRef", a.optString("payRef"))
            .put("payNote", a.optString("payNote")).put("fee", chamber?.optString("fee").orEmpty())
            .put("noFee", chamber?.optBoolean("noFee") ?: false).put("bkashNumber", chamber?.optString("bkashNumber").orEmpty())
            .put("absentReported", a.optBoolean("absentReported")).put("canCancel", a.optString("status") in OPEN)
            .put("forName", a.optString("forName")).put("providerUid", a.optString("providerUid"))
            .put("payRequestId", a.optString("payRequestId")).put("payStatus", adv?.optString("status").orEmpty())
            .put("advancePaid", advancePaid(a))
    }

    action("my_appointments") { c ->
        val me = c.acting()
        val items = if (c.body.optString("doctorUid").isNotBlank()) {
            val d = doctor(c)
            appts.values.filter { it.optString("providerUid") == d }.map { apptOut(it, "provider") }
        } else {
            appts.values.filter { it.optString("uid") == me }.map { apptOut(it, "patient") } +
                appts.values.filter { it.optString("providerUid") == me }.map { apptOut(it, "provider") }
        }
        JSONObject().put("items", JSONArray(items))
    }

    fun nextSerial(providerUid: String, key: String, date: Long) = 1 + (
        appts.values.filter { it.optString("providerUid") == providerUid && it.optString("chamberKey") == key && it.optLong("date") == date }
            .map { it.optInt("serial") } +
            walkins.values.filter { it.optString("providerUid") == providerUid && it.optString("chamberKey") == key && it.optLong("date") == date }
                .map { it.optInt("serial") }
        ).fold(0, ::maxOf)

    action("appointment_update") { c ->
        val a = appt(c)
        val op = c.str("op")
        val status = a.optString("status")
        val provider = a.optString("uid") != c.acting() || op != "cancel"
        mine(c, a, provider)
        val note = c.body.optString("providerNote").trim()
        fun need(vararg from: String) {
            if (status !in from) throw Err(409, "bad_state", "This booking is already $status", "এই বুকিংটি আর বদলানো যায় না")
        }
        when (op) {
            "confirm" -> {
                need("pending")
                val serial = c.body.optInt("serial", 0).takeIf { it > 0 } ?: nextSerial(a.optString("providerUid"), a.optString("chamberKey"), a.optLong("date"))
                a.put("status", "confirmed").put("serial", serial)
                askAdvance(a)
            }
            "decline" -> { need("pending"); a.put("status", "declined") }
            "cancel" -> {
                need("pending", "confirmed")
                if (provider && a.optString("payState") == "paid" && note.isEmpty()) {
                    throw Err(400, "reason_required", "Write why: the fee is owed back", "কারণ লিখুন: ফি ফেরত দিতে হবে")
                }
                a.put("status", "cancelled")
            }
            "complete" -> { need("confirmed"); a.put("status", "completed").put("state", "done") }
            "no_show" -> { need("confirmed"); a.put("status", "no_show").put("state", "no_show") }
            else -> throw Err(400, "bad_op", "Unknown change $op", "অজানা পরিবর্তন $op")
        }
        if (note.isNotEmpty()) a.put("providerNote", note.take(300))
        val to = if (provider) a.optString("uid") else a.optString("providerUid")
        state.notice(to, "Appointment ${a.optString("status")}", "অ্যাপয়েন্টমেন্ট: ${a.optString("status")}", JSONObject().put("type", "appointment").put("id", a.optString("id")))
        JSONObject().put("ok", true).put("status", a.optString("status")).put("serial", a.optInt("serial"))
    }

    // ---- the serial queue of today ----

    fun today(d: Long) = d == dhakaToday() || d == dhakaToday() - APPT_DAY || d == dhakaToday() + APPT_DAY
    fun queueOf(providerUid: String, key: String, date: Long) =
        queues.getOrPut("$providerUid|$key|$date") { JSONObject().put("started", false).put("current", 0).put("paused", false).put("finished", false) }

    /** The rows of one chamber's day: confirmed bookings with a serial and the walk-ins. */
    fun rows(providerUid: String, key: String, date: Long): List<JSONObject> =
        (appts.values.filter {
            it.optString("providerUid") == providerUid && it.optString("chamberKey") == key && it.optLong("date") == date &&
                it.optInt("serial") > 0 && it.optString("status") in setOf("confirmed", "completed", "no_show", "cancelled")
        } + walkins.values.filter { it.optString("providerUid") == providerUid && it.optString("chamberKey") == key && it.optLong("date") == date })
            .sortedBy { it.optInt("serial") }

    fun rowState(r: JSONObject) = if (r.optString("status") == "cancelled" || r.optString("state") == "cancelled") "cancelled" else r.optString("state", "waiting")

    /** The day a chamber's desk shows: the nearest of today, yesterday and tomorrow with rows, else today. */
    fun shownDate(providerUid: String, key: String) =
        listOf(dhakaToday(), dhakaToday() - APPT_DAY, dhakaToday() + APPT_DAY).firstOrNull { rows(providerUid, key, it).isNotEmpty() } ?: dhakaToday()

    fun waiting(rows: List<JSONObject>, q: JSONObject) = rows.filter { rowState(it) in setOf("waiting", "later") && !(q.optBoolean("started") && it.optInt("serial") == q.optInt("current")) }

    fun nextOf(rows: List<JSONObject>, q: JSONObject): JSONObject? {
        val open = waiting(rows, q)
        return open.filter { rowState(it) == "waiting" && it.optInt("serial") > q.optInt("current") }.minByOrNull { it.optInt("serial") }
            ?: open.filter { rowState(it) == "waiting" }.minByOrNull { it.optInt("serial") }
            ?: open.minByOrNull { it.optInt("serial") }
    }

    /** The patient's last done visit with the doctor, as the desk's fee kind rule reads it. */
    fun lastSeen(d: String, row: JSONObject) = appts.values.filter { it.optString("providerUid") == d && it.optString("uid") == row.optString("uid") && row.optString("uid").isNotEmpty() && it.optString("status") == "completed" }
        .maxOfOrNull { it.optLong("date") }

    /** The visit's fee receipt: one whose refId is the visit, other than the receipt of its paid advance (Money.kt's pay_confirm). */
    fun feeInvoice(r: JSONObject) = state.table("invoices").values.firstOrNull {
        it.optString("refId") == r.optString("id") && it.optString("status") != "void" &&
            it.optString("id") != state.table("payRequests")[r.optString("payRequestId")]?.optString("invoiceId")
    }?.optString("id")

    fun chamberDay(providerUid: String, chamber: JSONObject, date: Long): JSONObject {
        val key = chamberKey(chamber)
        val out = chamberOut(chamber)
        val q = queueOf(providerUid, key, date)
        val rs = rows(providerUid, key, date)
        return JSONObject().put("chamberKey", key).put("name", out.optString("hospitalName")).put("nameBn", out.optString("hospitalNameBn"))
            .put("avgMin", 10).put("date", date)
            .put("queue", JSONObject(q.toString()).put("next", nextOf(rs, q)?.optInt("serial") ?: 0))
            .put("counts", JSONObject().put("waiting", waiting(rs, q).size))
            .put("feeNew", out.optString("fee").toDoubleOrNull() ?: JSONObject.NULL)
            .put("feeAgain", out.opt("feeAgain") ?: JSONObject.NULL).put("againDays", out.opt("againDays") ?: JSONObject.NULL)
            .put("rows", JSONArray(rs.map { r ->
                val walkin = walkins.containsKey(r.optString("id"))
                JSONObject().put("id", r.optString("id")).put("serial", r.optInt("serial"))
                    .put("name", if (walkin) r.optString("name") else r.optString("patientName"))
                    .put("status", r.optString("status", "confirmed")).put("state", rowState(r))
                    .put("late", r.opt("late") ?: JSONObject.NULL).put("walkin", walkin).put("arrived", r.optBoolean("arrived"))
                    .put("feeKind", r.opt("feeKind") ?: JSONObject.NULL).put("feeKindSet", r.optBoolean("feeKindSet"))
                    .put("fee", r.opt("fee") ?: JSONObject.NULL).put("lastSeen", lastSeen(providerUid, r) ?: JSONObject.NULL)
                    .put("advance", advancePaid(r)).put("feeInvoiceId", feeInvoice(r) ?: JSONObject.NULL)
            }))
    }

    action("queue_today") { c ->
        val d = doctor(c)
        val p = providers[d]
        val days = chambersOf(p).filter { it.optBoolean("appointments") }.map { ch ->
            chamberDay(d, ch, shownDate(d, chamberKey(ch)))
        }
        JSONObject().put("chambers", JSONArray(days))
            .put("places", JSONArray(chambersOf(p).filter { it.optString("mode") != "online" }.map { ch ->
                val out = chamberOut(ch)
                JSONObject().put("chamberKey", chamberKey(ch)).put("name", out.optString("hospitalName")).put("nameBn", out.optString("hospitalNameBn"))
            }))
    }

    // "expect" is the serial the desk was looking at: a desk that missed a change gets stale back
    // and nothing moves.
    action("queue_control") { c ->
        val d = doctor(c)
        val key = c.str("chamberKey")
        val chamber = chamberByKey(d, key) ?: notFound()
        val date = c.body.optLong("date", 0L).takeIf { it > 0 } ?: dhakaToday()
        val q = queueOf(d, key, date)
        val rs = rows(d, key, date)
        if (q.optBoolean("started") && c.body.optInt("expect") != q.optInt("current")) return@action JSONObject().put("stale", true)
        fun serve(r: JSONObject?) {
            rs.firstOrNull { q.optBoolean("started") && it.optInt("serial") == q.optInt("current") && rowState(it) in setOf("waiting", "later") }
                ?.put("state", "done")?.let { if (!walkins.containsKey(it.optString("id"))) it.put("status", "completed") }
            if (r == null) q.put("finished", true) else q.put("current", r.optInt("serial")).put("finished", false)
        }
        when (c.str("op")) {
            "start" -> { q.put("started", true).put("paused", false); q.put("current", nextOf(rs, q)?.optInt("serial") ?: 0) }
            "next" -> { if (!q.optBoolean("started")) q.put("started", true); serve(nextOf(rs, q)) }
            "set" -> serve(rs.firstOrNull { it.optString("id") == c.str("appointmentId") } ?: notFound())
            "pause" -> q.put("paused", true)
            "resume" -> q.put("paused", false)
            else -> throw Err(400, "bad_op", "Unknown queue control", "অজানা নির্দেশ")
        }
        chamber.let { JSONObject().put("stale", false).put("chamber", chamberDay(d, it, date)) }
    }

    action("appointment_queue") { c ->
        val a = mine(c, appt(c), false)
        if (a.optString("status") != "confirmed" || a.optInt("serial") <= 0 || !today(a.optLong("date"))) return@action JSONObject().put("live", false)
        val q = queueOf(a.optString("providerUid"), a.optString("chamberKey"), a.optLong("date"))
        val rs = rows(a.optString("providerUid"), a.optString("chamberKey"), a.optLong("date"))
        val serial = a.optInt("serial")
        val now = q.optBoolean("started") && q.optInt("current") == serial
        val ahead = waiting(rs, q).count { it.optInt("serial") < serial && rowState(it) == "waiting" } +
            if (q.optBoolean("started") && q.optInt("current") in 1 until serial) 1 else 0
        val state = when {
            q.optBoolean("finished") -> "finished"
            now -> "now"
            else -> rowState(a)
        }
        val eta = System.currentTimeMillis() + ahead * 10 * 60_000L
        JSONObject().put("live", true).put("serial", serial).put("started", q.optBoolean("started")).put("paused", q.optBoolean("paused"))
            .put("current", q.optInt("current")).put("state", state).put("ahead", ahead).put("later", rowState(a) == "later")
            .put("avgMin", 10).put("late", a.opt("late") ?: JSONObject.NULL)
            .put("canLate", state == "waiting" && !a.has("late"))
            .apply { if (q.optBoolean("started") && state == "waiting") put("eta", eta).put("etaLow", eta - 5 * 60_000L).put("etaHigh", eta + 10 * 60_000L).put("arriveBy", eta - 15 * 60_000L) }
    }

    action("appointment_late") { c ->
        val a = mine(c, appt(c), false)
        val min = c.body.optInt("minutes")
        if (a.optString("status") != "confirmed" || rowState(a) != "waiting") throw Err(409, "bad_state", "Too late to ask now", "এখন আর জানানো যায় না")
        if (min !in 1..120) throw Err(400, "bad_minutes", "Choose how late", "কত দেরি হবে বেছে নিন")
        a.put("late", JSONObject().put("min", min).put("note", c.body.optString("note").take(100)).put("at", System.currentTimeMillis()).put("status", "asked"))
        state.notice(a.optString("providerUid"), "A patient will be late", "একজন রোগীর দেরি হবে", JSONObject().put("type", "appointment").put("id", a.optString("id")))
        JSONObject().put("ok", true)
    }

    action("appointment_late_reply") { c ->
        val a = mine(c, appt(c), true)
        val late = a.optJSONObject("late") ?: throw Err(409, "no_late", "The patient didn't ask", "রোগী কিছু জানাননি")
        when (val op = c.str("op")) {
            "ok" -> late.put("status", "ok")
            "later" -> { late.put("status", "later"); a.put("state", "later") }
            else -> throw Err(400, "bad_op", "Unknown answer $op", "অজানা উত্তর")
        }
        state.notice(a.optString("uid"), "The doctor answered", "ডাক্তার উত্তর দিয়েছেন", JSONObject().put("type", "appointment").put("id", a.optString("id")))
        JSONObject().put("ok", true)
    }

    action("chamber_walkin_add") { c ->
        val d = doctor(c)
        val key = c.str("chamberKey")
        chamberByKey(d, key) ?: notFound()
        val name = c.str("name").take(60)
        val date = shownDate(d, key)
        val serial = nextSerial(d, key, date)
        val id = state.newId()
        walkins[id] = JSONObject().put("id", id).put("providerUid", d).put("chamberKey", key).put("date", date).put("name", name)
            .put("phone", c.body.optString("phone")).put("serial", serial).put("state", "waiting").put("arrived", true)
        JSONObject().put("serial", serial).put("id", id)
    }

    action("chamber_walkin_cancel") { c ->
        val w = walkins[c.str("id")] ?: notFound()
        if (w.optString("providerUid") != doctor(c)) throw Err(403, "not_yours", "Not your queue", "আপনার সারি নয়")
        w.put("state", "cancelled")
        JSONObject().put("ok", true)
    }

    // The in-person chambers the caller keeps the desk of (doctorUid's as their assistant), with the fee a bill starts from.
    action("assistant_chambers") { c ->
        val d = doctor(c)
        JSONObject().put("chambers", JSONArray(chambersOf(providers[d]).filter { it.optString("mode") != "online" }.map { ch ->
            val out = chamberOut(ch)
            JSONObject().put("chamberKey", chamberKey(ch)).put("name", out.optString("hospitalName")).put("nameBn", out.optString("hospitalNameBn"))
                .put("fee", ch.optString("fee")).put("noFee", ch.optBoolean("noFee"))
        }))
    }

    // The desk marks a booked patient as come in (one marked no-show too, who then can be called again).
    action("chamber_checkin") { c ->
        val a = mine(c, appt(c, "appointmentId"), true)
        if (a.optString("status") !in setOf("confirmed", "no_show")) throw Err(409, "bad_state", "This booking is already ${a.optString("status")}", "এই বুকিংটি আর বদলানো যায় না")
        a.put("arrived", true).put("arrivedAt", System.currentTimeMillis())
        JSONObject().put("ok", true)
    }

    // "new" takes the chamber's fee, "again" its return fee; lastSeen is the patient's last done visit.
    action("chamber_fee_kind_set") { c ->
        val d = doctor(c)
        val row = c.body.optString("appointmentId").takeIf { it.isNotBlank() }?.let { appts[it] }
            ?: c.body.optString("walkinId").takeIf { it.isNotBlank() }?.let { walkins[it] } ?: notFound()
        if (row.optString("providerUid") != d) throw Err(403, "not_yours", "Not your queue", "আপনার সারি নয়")
        val chamber = chamberByKey(d, row.optString("chamberKey"))
        val kind = c.body.optString("feeKind").takeIf { it == "new" || it == "again" }
        val fee = when (kind) {
            "new" -> chamber?.optString("fee")?.toDoubleOrNull()
            "again" -> chamber?.optDouble("feeAgain")?.takeUnless { it.isNaN() }
            else -> null
        }
        row.put("feeKind", kind ?: JSONObject.NULL).put("feeKindSet", kind != null).put("fee", fee ?: JSONObject.NULL)
        val last = lastSeen(d, row)
        JSONObject().put("feeKind", kind ?: JSONObject.NULL).put("feeKindSet", kind != null).put("fee", fee ?: JSONObject.NULL)
            .put("lastSeen", last ?: JSONObject.NULL)
    }

    action("chamber_today_counts") { c ->
        val d = doctor(c)
        val days = chambersOf(providers[d]).map { chamberKey(it) to shownDate(d, chamberKey(it)) }.toSet()
        val mine = (appts.values + walkins.values).filter { it.optString("providerUid") == d && (it.optString("chamberKey") to it.optLong("date")) in days }
        JSONObject().put("seen", mine.count { rowState(it) == "done" }).put("waiting", days.sumOf { (k, date) -> waiting(rows(d, k, date), queueOf(d, k, date)).size })
            .put("noShow", mine.count { rowState(it) == "no_show" }).put("fees", mine.count { feeInvoice(it) != null })
    }

    // ---- closed days ----

    action("chamber_days") { c ->
        val me = c.user().uid
        val p = providers[me]
        JSONObject().put("card", p?.let(::providerOut) ?: JSONObject.NULL)
            .put("items", JSONArray(chambersOf(p).mapIndexed { i, ch ->
                val key = chamberKey(ch)
                val out = chamberOut(ch)
                JSONObject().put("chamberIndex", i).put("chamberKey", key).put("name", out.optString("hospitalName"))
                    .put("nameBn", out.optString("hospitalNameBn")).put("online", ch.optString("mode") == "online")
                    .put("closedDates", JSONArray(closed.keys.filter { it.startsWith("$me|$key|") }.map { it.substringAfterLast('|').toLong() }))
            }))
    }

    action("chamber_day_set") { c ->
        val me = c.user().uid
        val key = c.str("chamberKey")
        chamberByKey(me, key) ?: notFound()
        val date = c.body.optLong("date")
        if (date < dhakaToday()) throw Err(400, "bad_date", "Pick today or a later date", "আজ বা পরের কোনো তারিখ দিন")
        if (c.body.optBoolean("closed")) closed["$me|$key|$date"] = JSONObject() else closed.remove("$me|$key|$date")
        var cancelled = 0
        if (c.body.optBoolean("closed") && c.body.optBoolean("cancelBookings")) {
            appts.values.filter { it.optString("providerUid") == me && it.optString("chamberKey") == key && it.optLong("date") == date && it.optString("status") in OPEN }
                .forEach {
                    it.put("status", "cancelled").put("providerNote", "The chamber is closed that day"); cancelled++
                    state.notice(it.optString("uid"), "Your appointment was cancelled", "আপনার অ্যাপয়েন্টমেন্ট বাতিল হয়েছে", JSONObject().put("type", "appointment").put("id", it.optString("id")))
                }
        }
        JSONObject().put("ok", true).put("cancelled", cancelled)
    }

    // ---- the online fee ----

    fun online(a: JSONObject) = a.also { if (!it.optBoolean("online") || it.optString("payState") == "none") throw Err(409, "no_fee", "This visit has no online fee", "এই ভিজিটে অনলাইন ফি নেই") }

    action("appt_pay_claim") { c ->
        val a = online(mine(c, appt(c, "appointmentId"), false))
        if (a.optString("status") != "confirmed") throw Err(409, "not_confirmed", "Send the fee after the doctor confirms", "ডাক্তার নিশ্চিত করলে ফি পাঠাবেন")
        if (a.optString("payState") !in setOf("unpaid", "rejected", "claimed")) throw Err(409, "bad_state", "The fee is already settled", "ফি আগেই মিটে গেছে")
        val ref = c.body.optString("payRef").trim().uppercase()
        if (ref.isNotEmpty() && appts.values.any { it !== a && it.optString("payRef") == ref }) {
            throw Err(409, "duplicate", "This TrxID was already used", "এই TrxID আগেই ব্যবহার হয়েছে")
        }
        a.put("payState", "claimed").put("payRef", ref).put("payNote", "")
        state.notice(a.optString("providerUid"), "A patient says the fee is sent", "রোগী ফি পাঠিয়েছেন বলছেন", JSONObject().put("type", "appointment").put("id", a.optString("id")))
        JSONObject().put("ok", true)
    }

    action("appt_pay_confirm") { c ->
        val a = online(mine(c, appt(c, "appointmentId"), true))
        val checks = c.body.optJSONObject("checks") ?: JSONObject()
        if (checks.length() == 0 || checks.keys().asSequence().any { !checks.optBoolean(it) }) {
            throw Err(400, "checks_required", "Tick each check first", "আগে প্রতিটা মিলিয়ে টিক দিন")
        }
        a.put("payState", "paid").put("payNote", "")
        JSONObject().put("ok", true)
    }

    action("appt_pay_reject") { c ->
        val a = online(mine(c, appt(c, "appointmentId"), true))
        if (a.optString("payState") == "paid") throw Err(409, "bad_state", "The fee was already confirmed", "ফি আগেই নিশ্চিত করা হয়েছে")
        a.put("payState", "rejected").put("payNote", c.body.optString("reason").ifBlank { "Not received" })
        state.notice(a.optString("uid"), "The doctor didn't get the fee", "ডাক্তার ফি পাননি", JSONObject().put("type", "appointment").put("id", a.optString("id")))
        JSONObject().put("ok", true)
    }

    action("appt_report") { c ->
        val a = mine(c, appt(c, "appointmentId"), false)
        if (a.optString("payState") != "paid" || a.optString("status") !in setOf("confirmed", "completed")) {
            throw Err(409, "not_reportable", "Only a paid visit can be reported", "শুধু ফি দেওয়া ভিজিট রিপোর্ট করা যায়")
        }
        if (a.optBoolean("absentReported")) throw Err(409, "already_reported", "Already reported", "আগেই রিপোর্ট করা হয়েছে")
        a.put("absentReported", true)
        val id = state.newId()
        state.table("reports")[id] = JSONObject().put("id", id).put("kind", "appointment").put("targetId", a.optString("id"))
            .put("by", c.user().uid).put("reason", c.body.optString("reason")).put("status", "open").put("createdAt", System.currentTimeMillis())
        JSONObject().put("ok", true)
    }

    // ---- care packages ----

    fun typeOut(t: JSONObject) = JSONObject(t.toString()).put("sold", sales.values.count { it.optString("typeId") == t.optString("id") })

    fun visitOf(id: String): JSONObject? = appts[id] ?: walkins[id]

    fun live(v: JSONObject) = rowState(v) in setOf("waiting", "later") && v.optString("status", "confirmed") in OPEN + "confirmed"

    fun used(v: JSONObject) = rowState(v) == "done" || v.optString("status") == "completed"

    fun saleOut(s: JSONObject, withVisits: Boolean): JSONObject {
        val visits = strs(s.optJSONArray("visitIds")).mapNotNull { id -> visitOf(id)?.let { id to it } }
        val used = visits.count { used(it.second) }
        val booked = visits.count { !used(it.second) && live(it.second) }
        val validUntil = s.optLong("validUntil")
        val daysLeft = ((validUntil - dhakaToday()) / APPT_DAY).toInt()
        val status = when {
            s.optString("status") == "void" -> "void"
            used >= s.optInt("sessions") -> "used"
            daysLeft < 0 -> "expired"
            else -> "running"
        }
        // Once billed (Money.kt's wrap of pro_package_sell), the receipt and its payment request tell what is paid.
        val bill = state.table("invoices")[s.optString("invoiceId")]
        val paid = bill?.optDouble("paid") ?: s.optDouble("paid", 0.0)
        val o = JSONObject().put("id", s.optString("id")).put("typeId", s.optString("typeId")).put("name", s.optString("name"))
            .put("sessions", s.optInt("sessions")).put("used", used).put("left", s.optInt("sessions") - used).put("booked", booked)
            .put("price", s.optDouble("price")).put("validUntil", ymd(validUntil)).put("daysLeft", daysLeft.coerceAtLeast(0))
            .put("soldAt", s.optLong("soldAt")).put("status", status).put("refundRule", s.optString("refundRule"))
            .put("paid", paid).put("due", (s.optDouble("price") - paid).coerceAtLeast(0.0)).put("payStatus", state.table("payRequests")[s.optString("payRequestId")]?.optString("status") ?: s.optString("payStatus"))
            .put("invoiceId", s.optString("invoiceId")).put("payRequestId", s.optString("payRequestId"))
            .put("visitIds", JSONArray(visits.map { it.first })).put("appointmentIds", JSONArray(visits.filter { appts.containsKey(it.first) }.map { it.first }))
            .put("patient", JSONObject().put("name", s.optString("patientName")).put("phone", s.optString("patientPhone")).put("key", s.optString("patientKey")))
            .put("provider", providers[s.optString("providerUid")]?.let {
                JSONObject().put("uid", it.optString("uid")).put("name", it.optString("name")).put("type", it.optString("type"))
            } ?: JSONObject().put("uid", s.optString("providerUid")).put("name", nameOf(s.optString("providerUid"))))
        if (withVisits) o.put("visits", JSONArray(visits.map { (id, v) ->
            JSONObject().put(if (appts.containsKey(id)) "appointmentId" else "walkinId", id).put("date", ymd(v.optLong("date")))
                .put("serial", v.optInt("serial")).put("used", used(v)).put("live", live(v))
        }))
        return o
    }

    fun sale(c: Call, d: String, id: String) = sales[id]?.takeIf { it.optString("providerUid") == d } ?: notFound()

    action("pro_package_types") { c ->
        val d = doctor(c)
        JSONObject().put("items", JSONArray(types.values.filter { it.optString("providerUid") == d }.map(::typeOut))).put("max", PKG_TYPES_MAX)
    }

    action("pro_package_type_save") { c ->
        val d = doctor(c)
        val name = c.body.optString("name").trim()
        val sessions = c.body.optInt("sessions")
        val price = c.body.optDouble("price")
        val days = c.body.optInt("validDays")
        val rule = c.body.optString("refundRule").trim()
        when {
            name.isEmpty() -> throw Err(400, "bad_name", "Write the package's name", "প্যাকেজের নাম লিখুন")
            sessions !in 1..100 -> throw Err(400, "bad_sessions", "Sessions: 1 to 100", "সেশন: ১ থেকে ১০০")
            price.isNaN() || price <= 0 -> throw Err(400, "bad_price", "Write the price", "দাম লিখুন")
            days !in 1..365 -> throw Err(400, "bad_days", "Days to use it: 1 to 365", "কত দিনে শেষ: ১ থেকে ৩৬৫")
            Regex("\\d{8,}").containsMatchIn(rule.filter { it.isDigit() || it.isWhitespace() }.replace(" ", "")) ->
                throw Err(400, "phone_in_rule", "No phone number in the refund rule", "ফেরতের নিয়মে ফোন নম্বর লেখা যাবে না")
        }
        val id = c.body.optString("id").ifBlank {
            if (types.values.count { it.optString("providerUid") == d } >= PKG_TYPES_MAX) throw Err(409, "too_many", "At most $PKG_TYPES_MAX packages", "সর্বোচ্চ ${PKG_TYPES_MAX}টা প্যাকেজ")
            state.newId()
        }
        val t = types[id]?.also { if (it.optString("providerUid") != d) notFound() } ?: JSONObject().put("id", id).put("providerUid", d)
        t.put("name", name.take(60)).put("sessions", sessions).put("price", price).put("validDays", days).put("refundRule", rule.take(300))
            .put("active", c.body.optBoolean("active", true))
        types[id] = t
        JSONObject().put("item", typeOut(t))
    }

    // A second sale of the same type for the same visit within a minute is the first one again.
    action("pro_package_sell") { c ->
        val d = doctor(c)
        val t = types[c.str("typeId")]?.takeIf { it.optString("providerUid") == d } ?: notFound()
        if (!t.optBoolean("active")) throw Err(409, "type_off", "This package can't be given now", "এই প্যাকেজ এখন দেওয়া যায় না")
        val visitId = c.body.optString("appointmentId").ifBlank { c.body.optString("walkinId") }
        val visit = visitOf(visitId)?.takeIf { it.optString("providerUid") == d } ?: notFound()
        val now = System.currentTimeMillis()
        sales.values.firstOrNull { it.optString("typeId") == t.optString("id") && it.optString("soldFor") == visitId && now - it.optLong("soldAt") < 60_000L }
            ?.let { return@action JSONObject().put("created", false).put("sale", saleOut(it, false)) }
        if (sales.values.any { visitId in strs(it.optJSONArray("visitIds")) }) throw Err(409, "already_in_package", "This visit already counts from a package", "এই ভিজিট আগেই একটা প্যাকেজ থেকে ধরা")
        val online = c.body.optString("pay") == "online"
        if (online && !appts.containsKey(visitId)) throw Err(400, "no_account", "Only a booking in the app can pay online", "শুধু অ্যাপের বুকিং অনলাইনে দিতে পারে")
        val price = t.optDouble("price")
        val paid = if (online) 0.0 else objs(c.body.optJSONArray("payments")).sumOf { it.optDouble("amount", price).takeUnless { a -> a.isNaN() } ?: price }
        if (paid > price + 0.004) throw Err(400, "bad_amount", "Write the amount, not more than the price", "টাকার পরিমাণ লিখুন, দামের বেশি নয়")
        val walkin = walkins.containsKey(visitId)
        val id = state.newId()
        val s = JSONObject().put("id", id).put("providerUid", d).put("typeId", t.optString("id")).put("name", t.optString("name"))
            .put("sessions", t.optInt("sessions")).put("price", price).put("refundRule", t.optString("refundRule"))
            .put("validUntil", dhakaToday() + (t.optInt("validDays") - 1) * APPT_DAY).put("soldAt", now).put("soldFor", visitId)
            .put("patientUid", if (walkin) "" else visit.optString("uid")).put("patientKey", if (walkin) "" else visit.optString("uid"))
            .put("patientName", if (walkin) visit.optString("name") else visit.optString("patientName"))
            .put("patientPhone", visit.optString(if (walkin) "phone" else "patientPhone"))
            .put("paid", paid).put("payStatus", if (online) "open" else "")
            .put("visitIds", JSONArray(if (c.body.optBoolean("useNow")) listOf(visitId) else emptyList()))
        sales[id] = s
        if (!walkin) state.notice(visit.optString("uid"), "You were given a package", "আপনাকে একটা প্যাকেজ দেওয়া হয়েছে", JSONObject().put("type", "pro_package").put("id", id))
        JSONObject().put("created", true).put("sale", saleOut(s, false)).put("payRequestError", "")
    }

    action("pro_packages") { c ->
        val d = doctor(c)
        val all = sales.values.filter { it.optString("providerUid") == d }.map { saleOut(it, false) }
        val running = all.filter { it.optString("status") == "running" }
        val ended = all.filter { it.optString("status") != "running" }
        val shown = if (c.body.optString("status") == "ended") ended else running
        JSONObject().put("items", JSONArray(shown)).put("counts", JSONObject().put("running", running.size).put("ended", ended.size)
            .put("endingSoon", running.count { it.optInt("daysLeft") <= 3 }))
    }

    action("pro_package_get") { c -> JSONObject().put("sale", saleOut(sale(c, doctor(c), c.str("id")), true)) }

    action("my_packages") { c ->
        val me = c.acting()
        JSONObject().put("items", JSONArray(sales.values.filter { it.optString("patientUid") == me }.map { saleOut(it, true) }))
    }

    action("pro_package_attach") { c ->
        val d = doctor(c)
        val s = sale(c, d, c.str("saleId"))
        val visitId = c.body.optString("appointmentId").ifBlank { c.body.optString("walkinId") }
        visitOf(visitId)?.takeIf { it.optString("providerUid") == d } ?: notFound()
        val out = saleOut(s, false)
        if (out.optString("status") != "running" || out.optInt("left") - out.optInt("booked") <= 0) throw Err(409, "package_full", "No session left to use", "ব্যবহার করার মতো সেশন বাকি নেই")
        if (sales.values.any { visitId in strs(it.optJSONArray("visitIds")) }) throw Err(409, "already_in_package", "This visit already counts from a package", "এই ভিজিট আগেই একটা প্যাকেজ থেকে ধরা")
        s.getJSONArray("visitIds").put(visitId)
        JSONObject().put("ok", true)
    }

    action("pro_package_detach") { c ->
        val d = doctor(c)
        val visitId = c.body.optString("appointmentId").ifBlank { c.body.optString("walkinId") }
        val s = sales.values.firstOrNull { it.optString("providerUid") == d && visitId in strs(it.optJSONArray("visitIds")) } ?: notFound()
        s.put("visitIds", JSONArray(strs(s.optJSONArray("visitIds")) - visitId))
        JSONObject().put("ok", true)
    }

    // ---- proposals of the next session ----

    fun expire(p: JSONObject) {
        val at = dayOf(p.optString("date"))?.let { it + (p.optString("time").substringBefore(':').toIntOrNull() ?: 0) * 3_600_000L +
            (p.optString("time").substringAfter(':', "").toIntOrNull() ?: 0) * 60_000L - 21_600_000L }
        if (p.optString("status") == "open" && at != null && at < System.currentTimeMillis()) p.put("status", "expired")
    }

    fun proposalOut(p: JSONObject, patient: Boolean): JSONObject {
        expire(p)
        val ch = chamberByKey(p.optString("providerUid"), p.optString("chamberKey"))?.let(::chamberOut)
        val pkg = sales.values.firstOrNull { it.optString("providerUid") == p.optString("providerUid") && it.optString("patientUid") == p.optString("patientUid") }
            ?.let { saleOut(it, false) }?.takeIf { it.optString("status") == "running" }
        val prov = providers[p.optString("providerUid")]
        return JSONObject(p.toString()).put("chamber", ch?.optString("hospitalName").orEmpty()).put("chamberBn", ch?.optString("hospitalNameBn").orEmpty())
            .put("online", p.optString("chamberKey") == "online").put("canAnswer", patient && p.optString("status") == "open")
            .put("provider", JSONObject().put("uid", p.optString("providerUid")).put("name", prov?.optString("name") ?: nameOf(p.optString("providerUid")))
                .put("type", prov?.optString("type").orEmpty()))
            .put("package", pkg?.let { JSONObject().put("saleId", it.optString("id")).put("name", it.optString("name")).put("left", it.optInt("left")).put("validUntil", it.optString("validUntil")) } ?: JSONObject.NULL)
    }

    action("appt_propose") { c ->
        val me = c.user().uid
        val rx = state.table("rx")[c.str("rxId")] ?: notFound()
        val patient = rx.optString("patientUid").ifBlank { throw Err(409, "no_account", "This patient has no account to answer", "এই রোগীর অ্যাকাউন্ট নেই") }
        val key = c.str("chamberKey")
        chamberByKey(me, key)?.takeIf { it.optBoolean("appointments") } ?: throw Err(409, "not_bookable", "This chamber takes no bookings", "এই চেম্বারে বুকিং হয় না")
        val date = dayOf(c.str("date")) ?: throw Err(400, "bad_date", "Pick a day", "দিন বেছে নিন")
        if (date < dhakaToday()) throw Err(400, "bad_date", "Pick today or a later date", "আজ বা পরের কোনো তারিখ দিন")
        proposals.values.filter { it.optString("rxId") == rx.optString("id", c.str("rxId")) && it.optString("status") == "open" }.forEach { it.put("status", "cancelled") }
        val id = state.newId()
        val p = JSONObject().put("id", id).put("rxId", c.str("rxId")).put("providerUid", me).put("patientUid", patient)
            .put("patientName", nameOf(patient)).put("chamberKey", key).put("date", ymd(date)).put("time", c.str("time"))
            .put("status", "open").put("createdAt", System.currentTimeMillis())
        proposals[id] = p
        state.notice(patient, "Your doctor proposed the next session", "আপনার ডাক্তার পরের সেশনের প্রস্তাব দিয়েছেন", JSONObject().put("type", "appt_proposal").put("id", id))
        JSONObject().put("proposal", proposalOut(p, false))
    }

    action("appt_proposals") { c ->
        val me = c.acting()
        val provider = c.body.optString("side") == "provider"
        val rxId = c.body.optString("rxId")
        JSONObject().put("items", JSONArray(proposals.values
            .filter { it.optString(if (provider) "providerUid" else "patientUid") == me && (rxId.isEmpty() || it.optString("rxId") == rxId) }
            .map { proposalOut(it, !provider) }))
    }

    action("appt_proposal_answer") { c ->
        val p = proposals[c.str("id")]?.takeIf { it.optString("patientUid") == c.acting() } ?: notFound()
        expire(p)
        if (p.optString("status") != "open") throw Err(409, "proposal_closed", "This proposal is no longer open", "এই প্রস্তাব আর খোলা নেই")
        if (c.str("answer") != "yes") {
            p.put("status", "other")
            state.notice(p.optString("providerUid"), "The patient wants another time", "রোগী অন্য সময় চান", JSONObject().put("type", "appt_proposal").put("id", p.optString("id")))
            return@action JSONObject().put("ok", true)
        }
        val d = p.optString("providerUid")
        val prov = providers[d]
        val index = chambersOf(prov).indexOfFirst { chamberKey(it) == p.optString("chamberKey") }
        val date = dayOf(p.optString("date"))!!
        val serial = nextSerial(d, p.optString("chamberKey"), date)
        val id = state.newId()
        val patient = p.optString("patientUid")
        appts[id] = JSONObject().put("id", id).put("uid", patient).put("patientUid", patient).put("patientName", nameOf(patient))
            .put("providerUid", d).put("providerName", prov?.optString("name").orEmpty()).put("type", prov?.optString("type").orEmpty())
            .put("chamberIndex", index).put("chamberKey", p.optString("chamberKey")).put("date", date).put("note", "").put("status", "confirmed")
            .put("serial", serial).put("providerNote", "").put("state", "waiting").put("forName", "").put("online", p.optString("chamberKey") == "online")
            .put("payState", "none").put("createdAt", System.currentTimeMillis())
        // A running package takes the visit; else it asks the chamber's advance, as a confirmed booking does.
        sales.values.firstOrNull { it.optString("providerUid") == d && it.optString("patientUid") == patient && saleOut(it, false).optString("status") == "running" }
            ?.getJSONArray("visitIds")?.put(id) ?: askAdvance(appts.getValue(id))
        p.put("status", "accepted").put("appointmentId", id)
        state.notice(d, "The patient agreed: a serial is made", "রোগী রাজি: সিরিয়াল হয়েছে", JSONObject().put("type", "appointment").put("id", id))
        JSONObject().put("serial", serial).put("appointmentId", id).put("payRequestId", appts.getValue(id).optString("payRequestId"))
    }

    action("appt_proposal_cancel") { c ->
        val p = proposals[c.str("id")]?.takeIf { it.optString("providerUid") == c.user().uid } ?: notFound()
        if (p.optString("status") != "open") throw Err(409, "proposal_closed", "This proposal is no longer open", "এই প্রস্তাব আর খোলা নেই")
        p.put("status", "cancelled")
        state.notice(p.optString("patientUid"), "The proposal was withdrawn", "প্রস্তাবটি তুলে নেওয়া হয়েছে", JSONObject().put("type", "appt_proposal").put("id", p.optString("id")))
        JSONObject().put("ok", true)
    }
}
