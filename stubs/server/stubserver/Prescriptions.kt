/*
 * Prescriptions on the stub server (stubs/server, a stand-in for the app's backend): the rx_*
 * actions the rx package posts (write, list, open, claim, mark done, cancel; the doctor's
 * patients, team and templates; follow-ups; sending to a pharmacy or a lab; photo orders;
 * lab-report reviews) and the exercise photos. Tables: "rx" (the prescription documents as
 * Rx.parse reads them, plus owner fields: patientUid, claimedBy, patientPhone, rxPatientId,
 * appointmentId), "rxpatients", "rxtemplates", "rxteam" ({doctorUid, email, status, name}),
 * "rxorders" (pharmacy orders), "rxlaborders", "rxphotos" (photo orders), "rxreviews" (the
 * prescribing doctor's review of a lab report, made by reviewFor when Labs.kt's lab_report first
 * sends it), "exphotos". Pharmacies and labs are read from the "pharmacies" and "labs" tables that the
 * pharmacy and lab parts fill ({id, name, phone, address, district, ownerUid}).
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.TimeZone

private val DHAKA_TZ: TimeZone = TimeZone.getTimeZone("GMT+06:00")
private const val DAY = 24 * 60 * 60_000L
private const val TEAM_MAX = 5
private const val TEMPLATE_MAX = 50
private const val EX_PHOTO_MAX = 200

private fun rows(a: JSONArray?): List<JSONObject> =
    if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.optJSONObject(it) }

private fun texts(a: JSONArray?): List<String> =
    if (a == null) emptyList() else (0 until a.length()).map { a.optString(it) }

private fun dayStart(ms: Long): Long = Calendar.getInstance(DHAKA_TZ).apply {
    timeInMillis = ms; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}.timeInMillis

/**
 * A lab report first sent for an order from a doctor's prescription goes to that doctor to check:
 * unpaid at the doctor's review fee, or readable at once ("paid") when the doctor takes no fee.
 */
internal fun StubServer.reviewFor(o: JSONObject) {
    val reviews = state.table("rxreviews")
    val rx = state.table("rx")[o.optString("rxId")] ?: return
    val doctorUid = rx.optString("doctorUid").ifBlank { return }
    if (reviews.values.any { it.optString("labOrderId") == o.optString("id") }) return
    val p = state.users[doctorUid]?.profile ?: JSONObject()
    val noFee = p.optBoolean("reviewNoFee", true)
    val id = state.newId()
    reviews[id] = JSONObject().put("id", id).put("rxId", rx.getString("id")).put("labOrderId", o.getString("id"))
        .put("doctorUid", doctorUid).put("doctorName", rx.optJSONObject("doctor")?.optString("name"))
        .put("patientName", o.optString("patientName")).put("labName", o.optString("labName")).put("tests", o.optJSONArray("tests"))
        .put("status", if (noFee) "paid" else "unpaid").put("noFee", noFee).put("fee", if (noFee) "" else p.optString("reviewFee"))
        .put("rejectNote", "").put("comment", "").put("updatedAt", System.currentTimeMillis())
    state.notice(doctorUid, "A lab report of ${o.optString("patientName")} to check", "${o.optString("patientName")}-এর ল্যাব রিপোর্ট দেখার জন্য এসেছে",
        JSONObject().put("type", "rx_review").put("id", id))
}

/** A pharmacy or lab ([kind]) named [name] opened [rx] by its code: the patient's "who opened this code" card lists it. */
internal fun codeOpened(rx: JSONObject, kind: String, name: String) {
    val opens = rx.optJSONArray("opens") ?: JSONArray().also { rx.put("opens", it) }
    val now = System.currentTimeMillis()
    val row = objs(opens).firstOrNull { it.optString("kind") == kind && it.optString("name") == name }
        ?: JSONObject().put("kind", kind).put("name", name).put("firstAt", now).put("times", 0).also { opens.put(it) }
    row.put("lastAt", now).put("times", row.optInt("times") + 1)
}

internal fun StubServer.prescriptions() {
    val rxs = state.table("rx")
    val patients = state.table("rxpatients")
    val templates = state.table("rxtemplates")
    val team = state.table("rxteam")
    val orders = state.table("rxorders")
    val labOrders = state.table("rxlaborders")
    val photoOrders = state.table("rxphotos")
    val reviews = state.table("rxreviews")
    val exPhotos = state.table("exphotos")
    // A request to a pharmacy or lab that gets no reply in 24 hours closes (PhotoOrderText.expiredPharmacy).
    sweeps += {
        val due = System.currentTimeMillis() - 24 * 60 * 60_000L
        listOf(orders, photoOrders, labOrders).forEach { t ->
            t.values.filter { it.optString("status") == "sent" && it.has("createdAt") && it.optLong("createdAt") < due }.forEach { it.put("status", "expired") }
        }
    }

    fun profile(uid: String): JSONObject = state.users[uid]?.profile ?: JSONObject()
    /** The practitioner's type and medical system stand in the badge the admin approved (CommunityActions' badge_apply). */
    fun badge(uid: String): JSONObject = state.table("badges")[uid] ?: JSONObject()

    /** Doctors [uid] may write for: their own practice and those whose team they joined. */
    fun doctorsOf(uid: String): Set<String> = setOf(uid) + team.values
        .filter { it.optString("status") == "active" && it.optString("email") == state.users[uid]?.email }
        .map { it.optString("doctorUid") }

    /** The doctor a call acts for: the body's doctorUid when the caller assists that doctor. */
    fun actingDoctor(c: Call): String {
        val me = c.user().uid
        val asked = c.body.optString("doctorUid").ifBlank { return me }
        if (asked !in doctorsOf(me)) throw Err(403, "not_allowed", "You are not on this doctor's team", "আপনি এই ডাক্তারের দলে নেই")
        return asked
    }

    fun seesAsDoctor(rx: JSONObject, uid: String) = rx.optString("doctorUid") in doctorsOf(uid)
    fun seesAsPatient(rx: JSONObject, uid: String) =
        rx.optString("patientUid") == uid || texts(rx.optJSONArray("claimedBy")).contains(uid)

    /** What the pharmacies wrote as given (rx_dispense), per medicine line. */
    fun given(rx: JSONObject) = rows(rx.optJSONArray("dispensed")).flatMap { rows(it.optJSONArray("items")) }.groupBy { it.optInt("i") }

    /** The medicine lines given (rx_dispense): in full, up to the written quantity, or some of a line without one; with
     *  nothing written as given, every line once an order for the prescription was delivered or given. */
    fun boughtLines(rx: JSONObject): Set<Int> {
        val meds = rows(rx.optJSONArray("medicines"))
        val got = given(rx)
        if (got.isEmpty()) return if (orders.values.any { o -> o.optString("rxId") == rx.getString("id") &&
            o.optString("status") in setOf("done", "delivered") }) meds.indices.toSet() else emptySet()
        return meds.indices.filter { i -> got[i].orEmpty().let { g -> g.any { it.optBoolean("full") } ||
            g.sumOf { it.optInt("qty") } >= maxOf(meds[i].optInt("qty"), 1) } }.toSet()
    }

    /** The live state the app shows on a card, worked out from the document and its orders. */
    fun stateOf(rx: JSONObject, withTimeline: Boolean): JSONObject {
        val id = rx.getString("id")
        val cancelled = rx.optString("status") == "cancelled"
        val myOrders = orders.values.filter { it.optString("rxId") == id }
        val myLabs = labOrders.values.filter { it.optString("rxId") == id }
        val doneAt = rx.optLong("doneAt")
        val st = JSONObject()
            .put("phase", if (cancelled || doneAt > 0) "past" else "active").put("pastReason", if (doneAt > 0) "done" else "")
            .put("tone", if (cancelled) "error" else "neutral")
            .put("cancelled", cancelled)
            .put("cancelledAt", rx.optLong("cancelledAt"))
            .put("cancelReason", rx.optString("cancelReason")).put("cancelNote", rx.optString("cancelNote"))
            .put("followUpDate", rx.optLong("followUpDate"))
            .put("doneAt", doneAt).put("reopenedAt", rx.optLong("reopenedAt"))
            .put("lastActivityAt", (myOrders.map { it.optLong("createdAt") } + myLabs.map { it.optLong("createdAt") } +
                rx.optLong("createdAt")).max())
        myOrders.maxByOrNull { it.optLong("createdAt") }?.let {
            val (bought, total) = boughtLines(rx).size to (rx.optJSONArray("medicines")?.length() ?: 0)
            val med = when (it.optString("status")) {
                "done", "delivered" -> if (bought < total) "partial" else "all_bought"; "cancelled" -> "declined"; else -> it.optString("status") }
            st.put("primary", med).put("medicine", JSONObject().put("state", med).put("pharmacyName", it.optString("pharmacyName"))
                .put("mode", it.optString("mode")).put("total", total).put("bought", bought))
        }
        myLabs.maxByOrNull { it.optLong("createdAt") }?.let {
            if (!st.has("primary")) st.put("primary", "lab_" + it.optString("status"))
            st.put("lab", JSONObject().put("state", it.optString("status")).put("labName", it.optString("labName"))
                .put("orders", myLabs.size).put("reported", myLabs.count { l -> l.optString("status") == "reported" })
                .put("reviewed", reviews.values.any { r -> r.optString("rxId") == id && r.optString("status") == "done" }))
        }
        if (!st.has("primary") && rx.optLong("followUpDate") > 0) st.put("primary", "follow_up")
        if (withTimeline) {
            val steps = mutableListOf(JSONObject().put("kind", "written").put("at", rx.optLong("createdAt")).put("name", rx.optJSONObject("doctor")?.optString("name")))
            myOrders.forEach { steps += JSONObject().put("kind", "pharmacy_sent").put("at", it.optLong("createdAt")).put("name", it.optString("pharmacyName")).put("mode", it.optString("mode")) }
            myLabs.forEach { steps += JSONObject().put("kind", "lab_sent").put("at", it.optLong("createdAt")).put("name", it.optString("labName")) }
            if (doneAt > 0) steps += JSONObject().put("kind", "marked_done").put("at", doneAt)
            if (cancelled) steps += JSONObject().put("kind", "cancelled").put("at", rx.optLong("cancelledAt"))
                .put("reason", rx.optString("cancelReason")).put("note", rx.optString("cancelNote"))
            st.put("timeline", JSONArray(steps.sortedBy { it.optLong("at") }))
        }
        return st
    }

    /** The document as the app reads it, without the server's owner fields. */
    fun view(rx: JSONObject, withTimeline: Boolean = false): JSONObject {
        val o = JSONObject(rx.toString())
        listOf("patientUid", "claimedBy", "patientPhone", "doneAt", "cancelledAt", "reopenedAt", "cancelReason", "cancelNote").forEach { o.remove(it) }
        return o.put("state", stateOf(rx, withTimeline))
    }

    fun rxOf(c: Call, key: String = "id"): JSONObject = rxs[c.str(key)]
        ?: throw Err(404, "not_found", "Prescription not found", "প্রেসক্রিপশন পাওয়া যায়নি")

    /** A lab order as the doctor reads it (DoctorLab): with the report's time, the state of the doctor's review, whether the
     *  report opens, the doctor's comment and whether a correction came after it. */
    fun withReview(o: JSONObject): JSONObject {
        val r = reviews.values.firstOrNull { it.optString("labOrderId") == o.optString("id") } ?: return o
        val st = r.optString("status")
        return JSONObject(o.toString()).put("reportedAt", o.optJSONObject("report")?.optLong("reportedAt") ?: 0L)
            .put("review", st).put("open", st == "paid" || st == "done").put("comment", r.optString("comment"))
            .put("commentOutdated", st == "done" && o.optLong("correctedAt") > r.optLong("doneAt"))
    }

    fun labsOf(rxId: String) = JSONArray(labOrders.values.filter { it.optString("rxId") == rxId }.map { withReview(withBill(it)) })

    /** A prescription's code as the app reads it (work/RxCodeScan): 10 characters, no 0, O, 1 or I. */
    fun newCode(): String {
        while (true) state.newId().uppercase().filter { it in "ABCDEFGHJKLMNPQRSTUVWXYZ23456789" }.take(10)
            .let { code -> if (code.length == 10 && rxs.values.none { it.optString("code") == code }) return code }
    }

    fun patientOf(p: JSONObject) = JSONObject().put("id", p.getString("id")).put("name", p.optString("name"))
        .put("age", p.opt("age") ?: JSONObject.NULL).put("ageMonths", p.opt("ageMonths") ?: JSONObject.NULL)
        .put("gender", p.optString("gender")).put("phone", p.optString("phone"))
        .put("allergy", p.optString("allergy")).put("pregnant", p.optBoolean("pregnant"))
        .put("linked", state.users.values.any { u -> p.optString("phone").isNotBlank() && u.profile.optString("phone") == p.optString("phone") })

    action("rx_me") { c ->
        val type = badge(c.user().uid).optString("type").ifBlank { "doctor" }
        JSONObject().put("rxRules", JSONObject().put("medicines", type == "doctor").put("freeText", type != "doctor")
            .put("pharmacy", type == "doctor").put("tests", type == "doctor").put("diet", type == "nutritionist")
            .put("exercises", type == "physio")
            .put("notice", if (type == "psychologist") "ওষুধের প্রয়োজনে সাইকিয়াট্রিস্ট (এলোপ্যাথি ডাক্তার) দেখান" else null))
    }

    action("rx_create") { c ->
        val doctorUid = actingDoctor(c)
        val me = profile(doctorUid)
        val b = c.body
        val patient = b.optJSONObject("patient") ?: JSONObject()
        if (patient.optString("name").isBlank()) throw Err(400, "patient_name", "Write the patient's name", "রোগীর নাম লিখুন")
        val rxPatient = b.optString("rxPatientId").takeIf { it.isNotBlank() }?.let { patients[it] }
        val phone = rxPatient?.optString("phone").orEmpty()
        val now = System.currentTimeMillis()
        // The chamber is the provider's (Appointments.kt), named as its place and with its serial phone, as the paper reads it.
        val chambers = state.table("providers")[doctorUid]?.optJSONArray("chambers")
        val chamber = b.optInt("chamberIndex", -1).takeIf { it >= 0 }?.let { chambers?.optJSONObject(it) }?.let { ch ->
            val place = state.table("hospitals")[ch.optString("hospitalId")]
            JSONObject().put("name", place?.optString("nameEn") ?: ch.optString("placeName"))
                .put("address", ch.optString("address").ifBlank { place?.optString("address").orEmpty() }).put("phone", ch.optString("serialPhone"))
        }
        val id = state.newId()
        val rx = JSONObject().put("id", id).put("code", newCode()).put("status", "active").put("createdAt", now)
            .put("doctorUid", doctorUid)
            .put("doctor", JSONObject().put("name", me.optString("name")).put("degrees", badge(doctorUid).optString("degrees"))
                .put("regNo", badge(doctorUid).optString("regNo")).put("specialties", me.optJSONArray("specialties") ?: JSONArray())
                .put("type", badge(doctorUid).optString("type").ifBlank { "doctor" }).put("system", badge(doctorUid).optString("system"))
                .put("chamber", chamber ?: JSONObject.NULL))
            .put("patient", patient)
            .put("complaints", b.optString("complaints")).put("findings", b.optJSONObject("findings") ?: JSONObject())
            .put("diagnosis", b.optString("diagnosis")).put("medicines", b.optJSONArray("medicines") ?: JSONArray())
            .put("tests", b.optJSONArray("tests") ?: JSONArray()).put("testPlace", b.optString("testPlace"))
            .put("testPlaceId", b.optString("testPlaceId")).put("advice", b.optString("advice"))
            .put("followUpNote", b.optString("followUpNote"))
            .put("exercises", b.optJSONArray("exercises") ?: JSONArray())
            .put("diet", b.optJSONObject("diet") ?: JSONObject.NULL)
            .put("chamberIndex", if (b.has("chamberIndex")) b.optInt("chamberIndex") else JSONObject.NULL)
            .put("rxPatientId", b.optString("rxPatientId")).put("appointmentId", b.optString("appointmentId"))
            .put("patientPhone", phone)
            // Written at a booking: the patient who booked holds it.
            .put("patientUid", state.table("appointments")[b.optString("appointmentId")]?.takeIf { it.optString("providerUid") == doctorUid }?.optString("patientUid")
                ?: state.users.values.firstOrNull { phone.isNotBlank() && it.profile.optString("phone") == phone }?.uid ?: "")
            .put("claimedBy", JSONArray())
        b.optInt("followUpDays").takeIf { it > 0 }?.let { rx.put("followUpDate", dayStart(now) + it * DAY) }
        rxs[id] = rx
        rx.optString("patientUid").takeIf { it.isNotBlank() }?.let {
            state.notice(it, "New prescription from ${me.optString("name")}", "${me.optString("name")}-এর নতুন প্রেসক্রিপশন",
                JSONObject().put("type", "rx").put("rxId", id))
        }
        JSONObject().put("id", id)
    }

    action("rx_get") { c ->
        val rx = rxOf(c)
        val uid = c.acting()
        val asDoctor = c.body.has("asUid") && c.body.optString("asUid").isBlank()
        if (if (asDoctor) !seesAsDoctor(rx, uid) else !(seesAsPatient(rx, uid) || seesAsDoctor(rx, uid))) {
            throw Err(403, "not_allowed", "This prescription is not yours", "এই প্রেসক্রিপশন আপনার নয়")
        }
        JSONObject().put("item", view(rx, true)).put("labOrders", labsOf(rx.getString("id")))
    }

    action("rx_mine") { c ->
        val uid = c.acting()
        JSONObject().put("items", JSONArray(rxs.values.filter { seesAsPatient(it, uid) }
            .sortedByDescending { it.optLong("createdAt") }.map { view(it) }))
    }

    action("rx_doctor_list") { c ->
        val doctorUid = actingDoctor(c)
        JSONObject().put("items", JSONArray(rxs.values.filter { it.optString("doctorUid") == doctorUid }
            .sortedByDescending { it.optLong("createdAt") }.map { view(it) }))
    }

    action("rx_claim") { c ->
        val uid = c.acting()
        val code = c.str("code").uppercase().filter { it.isLetterOrDigit() }
        val phone = c.body.optString("phone").filter { it.isDigit() }.takeLast(10)
        val found = rxs.values.filter { it.optString("code") == code }
        if (found.isEmpty()) throw Err(404, "bad_code", "No prescription has this code", "এই কোডে কোনো প্রেসক্রিপশন নেই")
        val mine = found.filter { it.optString("patientPhone").isBlank() || it.optString("patientPhone").filter { d -> d.isDigit() }.takeLast(10) == phone }
        if (mine.isEmpty()) throw Err(403, "phone_mismatch", "The phone number does not match this prescription", "ফোন নম্বর এই প্রেসক্রিপশনের সাথে মেলেনি")
        var added = 0
        mine.filter { !seesAsPatient(it, uid) }.forEach { it.getJSONArray("claimedBy").put(uid); it.put("claimedByCode", true); added++ }
        JSONObject().put("added", added)
    }

    action("rx_unclaim") { c ->
        val rx = rxOf(c)
        val uid = c.user().uid
        val left = texts(rx.optJSONArray("claimedBy")).filter { it != uid }
        if (left.size == rx.optJSONArray("claimedBy")?.length()) throw Err(403, "not_claimed", "You did not add this prescription", "আপনি এই প্রেসক্রিপশন যোগ করেননি")
        rx.put("claimedBy", JSONArray(left))
        JSONObject().put("ok", true)
    }

    action("rx_mark_done") { c ->
        val rx = rxOf(c)
        if (!seesAsPatient(rx, c.acting())) throw Err(403, "not_allowed", "This prescription is not yours", "এই প্রেসক্রিপশন আপনার নয়")
        if (rx.optString("status") == "cancelled") throw Err(409, "cancelled", "This prescription was cancelled", "এই প্রেসক্রিপশন বাতিল হয়েছে")
        if (c.body.optBoolean("done")) rx.put("doneAt", System.currentTimeMillis())
        else if (rx.optLong("doneAt") > 0) rx.put("doneAt", 0).put("reopenedAt", System.currentTimeMillis())
        JSONObject().put("item", view(rx, true))
    }

    action("rx_cancel") { c ->
        val rx = rxOf(c)
        if (!seesAsDoctor(rx, c.user().uid)) throw Err(403, "not_allowed", "Only the doctor can cancel this", "শুধু ডাক্তার এটি বাতিল করতে পারেন")
        if (rx.optString("status") == "cancelled") throw Err(409, "cancelled", "Already cancelled", "আগেই বাতিল হয়েছে")
        rx.put("status", "cancelled").put("cancelledAt", System.currentTimeMillis())
            .put("cancelReason", c.str("reason")).put("cancelNote", c.body.optString("note"))
        (texts(rx.optJSONArray("claimedBy")) + rx.optString("patientUid")).filter { it.isNotBlank() }.forEach {
            state.notice(it, "A prescription was cancelled", "একটি প্রেসক্রিপশন বাতিল হয়েছে", JSONObject().put("type", "rx").put("rxId", rx.getString("id")))
        }
        JSONObject().put("ok", true)
    }

    action("rx_new_code") { c ->
        val rx = rxOf(c)
        if (!seesAsDoctor(rx, c.user().uid) && !seesAsPatient(rx, c.acting())) throw Err(403, "not_allowed", "This prescription is not yours", "এই প্রেসক্রিপশন আপনার নয়")
        rx.put("code", newCode()).put("codeChangedAt", System.currentTimeMillis())
        JSONObject().put("code", rx.getString("code"))
    }

    // The doctor's patient book.
    action("rx_patients") { c ->
        val doctorUid = actingDoctor(c)
        val mine = patients.values.filter { it.optString("doctorUid") == doctorUid }.sortedBy { it.optString("name") }
        val booked = state.table("appointments").values.filter { it.optString("providerUid") == doctorUid && it.optString("status") in setOf("confirmed", "completed") }
        fun appt(a: JSONObject) = JSONObject().put("name", a.optString("forName").ifBlank { a.optString("patientName") }).put("chamberIndex", a.optInt("chamberIndex"))
        JSONObject().put("patients", JSONArray(mine.map { patientOf(it) }))
            .put("appointments", JSONArray(booked.filter { it.optString("status") == "confirmed" && it.optLong("date") == dhakaToday() }.sortedBy { it.optInt("serial") }
                .map { appt(it).put("id", it.optString("id")).put("date", it.optLong("date")).put("serial", it.optInt("serial")).put("online", it.optBoolean("online")) }))
            .put("appPatients", JSONArray(booked.groupBy { it.optString("uid") + "|" + it.optString("forName") }.values.map { g -> g.maxBy { it.optLong("date") }.let { last ->
                appt(last).put("appointmentId", last.optString("id")).put("count", g.size).put("last", last.optLong("date")) } }))
    }

    action("rx_patient_add") { c ->
        val doctorUid = actingDoctor(c)
        val name = c.str("name")
        val phone = c.body.optString("phone").trim()
        if (phone.isNotEmpty() && phone.filter { it.isDigit() }.length !in 10..13) {
            throw Err(400, "phone", "Write a valid mobile number", "সঠিক মোবাইল নম্বর লিখুন")
        }
        val id = state.newId()
        val p = JSONObject().put("id", id).put("doctorUid", doctorUid).put("name", name)
            .put("age", c.body.opt("age") ?: JSONObject.NULL).put("ageMonths", c.body.opt("ageMonths") ?: JSONObject.NULL)
            .put("gender", c.body.optString("gender")).put("phone", phone)
        patients[id] = p
        JSONObject().put("patient", patientOf(p))
    }

    action("rx_patient_history") { c ->
        val doctors = doctorsOf(c.user().uid)
        val pid = c.body.optString("rxPatientId")
        val aid = c.body.optString("appointmentId")
        val items = rxs.values.filter { it.optString("doctorUid") in doctors &&
            ((pid.isNotBlank() && it.optString("rxPatientId") == pid) || (aid.isNotBlank() && it.optString("appointmentId") == aid)) }
            .sortedByDescending { it.optLong("createdAt") }
        JSONObject().put("items", JSONArray(items.map { view(it) }))
            .put("labOrders", JSONArray(items.flatMap { rx -> labOrders.values.filter { it.optString("rxId") == rx.getString("id") }.map(::withReview) }))
    }

    // The doctor's team of assistants, by e-mail.
    fun teamOf(doctorUid: String) = JSONObject().put("allowed", true).put("max", TEAM_MAX)
        .put("members", JSONArray(team.values.filter { it.optString("doctorUid") == doctorUid }
            .map { JSONObject().put("email", it.optString("email")).put("status", it.optString("status")).put("name", it.optString("name")) }))

    action("rx_team") { c -> teamOf(c.user().uid) }

    action("rx_team_add") { c ->
        val doctor = c.user()
        val email = c.str("email").lowercase()
        if (!email.contains('@')) throw Err(400, "email", "Write a valid e-mail", "সঠিক ই-মেইল লিখুন")
        if (email == doctor.email) throw Err(400, "self", "You can't add yourself", "নিজেকে যোগ করা যায় না")
        val mine = team.values.filter { it.optString("doctorUid") == doctor.uid }
        if (mine.any { it.optString("email") == email }) throw Err(409, "exists", "Already on your team", "আগেই দলে আছেন")
        if (mine.size >= TEAM_MAX) throw Err(409, "team_full", "Your team is full", "আপনার দল পূর্ণ")
        val invitee = state.userByEmail(email)
        team["${doctor.uid}|$email"] = JSONObject().put("doctorUid", doctor.uid).put("email", email).put("status", "invited")
            .put("name", invitee?.profile?.optString("name").orEmpty())
        invitee?.let {
            state.notice(it.uid, "${doctor.profile.optString("name")} invited you to their team", "${doctor.profile.optString("name")} আপনাকে তাদের দলে ডেকেছেন",
                JSONObject().put("type", "team").put("doctorUid", doctor.uid))
        }
        teamOf(doctor.uid)
    }

    action("rx_team_remove") { c ->
        val doctor = c.user()
        team.remove("${doctor.uid}|${c.str("email").lowercase()}") ?: throw Err(404, "not_found", "Not on your team", "দলে নেই")
        teamOf(doctor.uid)
    }

    action("rx_team_respond") { c ->
        val me = c.user()
        val key = "${c.str("doctorUid")}|${me.email}"
        val row = team[key]?.takeIf { it.optString("status") == "invited" } ?: throw Err(404, "no_invite", "No invitation", "কোনো আমন্ত্রণ নেই")
        if (c.body.optBoolean("accept")) row.put("status", "active").put("name", me.profile.optString("name")) else team.remove(key)
        JSONObject().put("ok", true)
    }

    action("rx_assisting") { c ->
        val me = c.user()
        fun doctor(row: JSONObject) = profile(row.optString("doctorUid")).let {
            JSONObject().put("doctorUid", row.optString("doctorUid")).put("name", it.optString("name"))
                .put("degrees", it.optString("degrees")).put("type", badge(row.optString("doctorUid")).optString("type"))
        }
        val rowsOfMe = team.values.filter { it.optString("email") == me.email }
        JSONObject().put("items", JSONArray(rowsOfMe.filter { it.optString("status") == "active" }.map { doctor(it) }))
            .put("invites", JSONArray(rowsOfMe.filter { it.optString("status") == "invited" }.map { doctor(it) }))
    }

    // Prescription templates of the signed-in doctor.
    fun templatesOf(uid: String) = JSONObject().put("max", TEMPLATE_MAX)
        .put("items", JSONArray(templates.values.filter { it.optString("uid") == uid }.sortedBy { it.optString("name").lowercase() }
            .map { JSONObject().put("id", it.getString("id")).put("name", it.optString("name")).put("body", it.optJSONObject("body")).put("updatedAt", it.optLong("updatedAt")) }))

    action("rx_template_list") { c -> templatesOf(c.user().uid) }

    action("rx_template_save") { c ->
        val uid = c.user().uid
        val name = c.str("name")
        val id = c.body.optString("id").ifBlank { null }
        val existing = id?.let { templates[it]?.takeIf { t -> t.optString("uid") == uid } ?: throw Err(404, "not_found", "Template not found", "টেমপ্লেট পাওয়া যায়নি") }
        if (existing == null) {
            if (templates.values.count { it.optString("uid") == uid } >= TEMPLATE_MAX) throw Err(409, "templates_full", "You have $TEMPLATE_MAX templates already", "আগেই $TEMPLATE_MAX টি টেমপ্লেট আছে")
            if (templates.values.any { it.optString("uid") == uid && it.optString("name").equals(name, true) }) throw Err(409, "name_taken", "A template has this name", "এই নামে টেমপ্লেট আছে")
        }
        val tid = id ?: state.newId()
        templates[tid] = JSONObject().put("id", tid).put("uid", uid).put("name", name)
            .put("body", c.body.optJSONObject("body") ?: JSONObject()).put("updatedAt", System.currentTimeMillis())
        templatesOf(uid)
    }

    action("rx_template_delete") { c ->
        val uid = c.user().uid
        templates[c.str("id")]?.takeIf { it.optString("uid") == uid } ?: throw Err(404, "not_found", "Template not found", "টেমপ্লেট পাওয়া যায়নি")
        templates.remove(c.str("id"))
        templatesOf(uid)
    }

    action("rx_draft_from") { c ->
        val rx = rxOf(c, "rxId")
        if (!seesAsDoctor(rx, c.user().uid)) throw Err(403, "not_allowed", "Not your prescription", "আপনার প্রেসক্রিপশন নয়")
        val days = rx.optLong("followUpDate").takeIf { it > 0 }?.let { ((it - dayStart(rx.optLong("createdAt"))) / DAY).toInt() } ?: 0
        JSONObject().put("draft", JSONObject().put("medicines", rx.optJSONArray("medicines")).put("tests", rx.optJSONArray("tests"))
            .put("advice", rx.optString("advice")).put("diet", rx.opt("diet")).put("exercises", rx.optJSONArray("exercises"))
            .put("diagnosis", rx.optString("diagnosis")).put("testPlace", rx.optString("testPlace")).put("testPlaceId", rx.optString("testPlaceId"))
            .put("followUpDays", days).put("followUpNote", rx.optString("followUpNote")))
            .put("from", JSONObject().put("createdAt", rx.optLong("createdAt")).put("patientName", rx.optJSONObject("patient")?.optString("name"))
                .put("rxPatientId", rx.optString("rxPatientId")).put("appointmentId", rx.optString("appointmentId")))
    }

    // Follow-ups the doctor asked for: overdue, today, or within the week.
    action("rx_follow_ups") { c ->
        val doctors = doctorsOf(c.user().uid)
        val today = dayStart(System.currentTimeMillis())
        val items = rxs.values.filter { it.optString("doctorUid") in doctors && it.optString("status") != "cancelled" && it.optLong("followUpDate") > 0 }
            .mapNotNull { rx ->
                val date = rx.optLong("followUpDate")
                val seg = when {
                    date < today -> "overdue"
                    date < today + DAY -> "today"
                    date < today + 7 * DAY -> "week"
                    else -> return@mapNotNull null
                }
                val p = rx.optJSONObject("patient") ?: JSONObject()
                JSONObject().put("rxId", rx.getString("id")).put("patientName", p.optString("name"))
                    .put("patientAge", p.opt("age") ?: JSONObject.NULL).put("patientGender", p.optString("gender"))
                    .put("rxPatientId", rx.optString("rxPatientId")).put("phone", rx.optString("patientPhone"))
                    .put("followUpDate", date).put("followUpNote", rx.optString("followUpNote"))
                    .put("chamberIndex", rx.opt("chamberIndex") ?: JSONObject.NULL).put("seg", seg)
            }.sortedBy { it.optLong("followUpDate") }
        JSONObject().put("items", JSONArray(items))
    }

    // The doctor has seen the follow-up: it leaves the list, and the patient is whom to write for next.
    action("rx_follow_up_done") { c ->
        val rx = rxOf(c, "rxId")
        if (!seesAsDoctor(rx, c.user().uid)) throw Err(403, "not_allowed", "Not your prescription", "আপনার প্রেসক্রিপশন নয়")
        rx.put("followUpDate", 0)
        val p = rx.optJSONObject("patient") ?: JSONObject()
        val target = if (rx.optString("rxPatientId").isBlank() && rx.optString("appointmentId").isBlank()) JSONObject.NULL
        else JSONObject().put("rxPatientId", rx.optString("rxPatientId")).put("appointmentId", rx.optString("appointmentId"))
            .put("name", p.optString("name")).put("age", p.opt("age") ?: JSONObject.NULL).put("gender", p.optString("gender"))
            .put("chamberIndex", rx.opt("chamberIndex") ?: JSONObject.NULL)
        JSONObject().put("target", target)
    }

    // Sending to a pharmacy or a lab.
    fun shop(table: String, id: String) = state.table(table)[id]
        ?: throw Err(404, "not_found", "This shop is not listed", "এই দোকানটি তালিকায় নেই")

    fun near(table: String, c: Call) = listed(state.table(table).values, c.body)
        .filter { c.body.optString("q").isBlank() || it.optString("name").contains(c.body.optString("q"), true) }

    action("rx_pharmacy_options") { c ->
        val rx = rxOf(c, "rxId")
        val meds = rows(rx.optJSONArray("medicines")).map { it.optString("name") }
        JSONObject().put("items", JSONArray(near("pharmacies", c).filter { c.body.optString("mode") != "online" || it.optBoolean("online") }.map {
            // The prescription's medicines counted in the shop's stock by name; a shop with no products keeps no stock list.
            val shelf = state.table("shopItems").values.filter { s -> s.optString("shopId") == it.getString("id") }
            val missing = meds.filterNot { m -> shelf.any { s -> s.optString("name").equals(m, true) && s.optBoolean("inStock", true) && (num(s, "qty") ?: 1.0) > 0 } }
            JSONObject().put("id", it.getString("id")).put("name", it.optString("name")).put("phone", it.optString("phone"))
                .put("address", it.optString("address")).put("openNow", openNow(it)).put("online", it.optBoolean("online"))
                .put("deliveryFee", it.optString("deliveryFee")).put("keepsStock", shelf.isNotEmpty()).put("have", meds.size - missing.size)
                .put("total", meds.size).put("missing", JSONArray(missing)).put("km", it.opt("km") ?: JSONObject.NULL)
        }))
    }

    action("rx_send_pharmacy") { c ->
        val rx = rxOf(c, "rxId")
        if (!seesAsPatient(rx, c.acting())) throw Err(403, "not_allowed", "This prescription is not yours", "এই প্রেসক্রিপশন আপনার নয়")
        if (rx.optString("status") == "cancelled") throw Err(409, "cancelled", "This prescription was cancelled", "এই প্রেসক্রিপশন বাতিল হয়েছে")
        val p = shop("pharmacies", c.str("pharmacyId"))
        val mode = c.body.optString("mode").ifBlank { "shop" }
        if (mode == "online" && (c.body.optString("address").isBlank() || c.body.optString("phone").isBlank())) {
            throw Err(400, "address", "Write the delivery address and phone", "ডেলিভারির ঠিকানা ও ফোন লিখুন")
        }
        if (orders.values.any { it.optString("rxId") == rx.getString("id") && it.optString("pharmacyId") == p.getString("id") && it.optString("status") == "sent" }) {
            throw Err(409, "already_sent", "Already sent to this shop", "আগেই এই দোকানে পাঠানো হয়েছে")
        }
        val id = state.newId()
        orders[id] = JSONObject().put("id", id).put("rxId", rx.getString("id")).put("code", rx.optString("code"))
            .put("pharmacyId", p.getString("id")).put("pharmacyName", p.optString("name")).put("pharmacyPhone", p.optString("phone"))
            .put("patientUid", c.acting()).put("patientName", rx.optJSONObject("patient")?.optString("name"))
            .put("status", "sent").put("mode", mode).put("address", c.body.optString("address")).put("phone", c.body.optString("phone"))
            .put("deliveryFee", if (mode == "online") p.optString("deliveryFee") else "")
            .put("note", c.body.optString("note")).put("createdAt", System.currentTimeMillis())
        p.optString("ownerUid").takeIf { it.isNotBlank() }?.let {
            state.notice(it, "A prescription was sent to your shop", "আপনার দোকানে একটি প্রেসক্রিপশন এসেছে", JSONObject().put("type", "rx_pharmacy").put("shopId", p.getString("id")).put("id", id))
        }
        JSONObject().put("id", id)
    }

    action("rx_order_withdraw") { c ->
        val o = (orders[c.str("id")] ?: photoOrders[c.str("id")])?.takeIf { it.optString("patientUid").ifBlank { it.optString("uid") } == c.acting() }
            ?: throw Err(404, "not_found", "Order not found", "অর্ডার পাওয়া যায়নি")
        // Taken back while the shop has not sent it out: sent, accepted or packed (PhotoOrder.canWithdraw).
        if (o.optString("status") !in setOf("sent", "accepted", "ready")) throw Err(409, "answered", "The shop has already answered", "দোকান আগেই উত্তর দিয়েছে")
        o.put("status", "withdrawn").put("reason", c.body.optString("reason"))
        JSONObject().put("ok", true)
    }

    // The patient's answer to "did you get it?" once the shop sent the order (or photo order) out.
    action("rx_order_got") { c ->
        val o = (orders[c.str("id")] ?: photoOrders[c.str("id")])?.takeIf { it.optString("patientUid").ifBlank { it.optString("uid") } == c.user().uid } ?: throw Err(404, "not_found", "Order not found", "অর্ডার পাওয়া যায়নি")
        val got = c.body.optString("got")
        if (got != "yes" && got != "no") throw Err(400, "got", "Answer yes or no", "হ্যাঁ বা না বলুন")
        o.put("got", got).put("askGot", false)
        JSONObject().put("ok", true)
    }

    /** The patient's own lab order, or 404. */
    fun myLabOrder(c: Call): JSONObject =
        labOrders[c.str("id")]?.takeIf { it.optString("patientUid") == c.acting() } ?: throw Err(404, "not_found", "Lab order not found", "ল্যাব অর্ডার পাওয়া যায়নি")

    // Taking a lab order back: only while the lab has not taken it up.
    action("lab_order_withdraw") { c ->
        val o = myLabOrder(c)
        if (o.optString("status") != "sent") throw Err(409, "answered", "The lab has already taken it", "ল্যাব আগেই নিয়েছে")
        o.put("status", "cancelled").put("cancel", JSONObject().put("reason", "patient"))
        JSONObject().put("ok", true)
    }

    // A new time for the home visit: the lab has to confirm it again.
    action("lab_home_change") { c ->
        val o = myLabOrder(c)
        val h = c.body.optJSONObject("home") ?: throw Err(400, "home", "Choose a time", "সময় বাছুন")
        if (h.optString("address").isBlank() || h.optString("phone").isBlank()) throw Err(400, "address", "Write the address and phone", "ঠিকানা ও ফোন লিখুন")
        val day = h.optInt("day").coerceIn(0, 2)
        o.put("home", JSONObject().put("status", "requested").put("date", dhakaToday() + day * DAY)
            .put("slot", h.optString("slot")).put("note", h.optString("note")).put("address", h.optString("address"))
            .put("phone", h.optString("phone")).put("fee", o.optJSONObject("home")?.opt("fee") ?: JSONObject.NULL))
        JSONObject().put("ok", true)
    }

    // No home visit after all: the patient brings the sample to the lab.
    action("lab_home_cancel") { c ->
        val o = myLabOrder(c)
        if (o.isNull("home")) throw Err(409, "no_home", "There is no home visit", "বাসায় আসার অনুরোধ নেই")
        o.put("home", JSONObject.NULL)
        JSONObject().put("ok", true)
    }

    // "This report is not mine": the reported order moves to the objected group.
    action("lab_report_object") { c ->
        val o = myLabOrder(c)
        if (o.optString("status") != "reported") throw Err(409, "not_reported", "There is no report yet", "এখনও রিপোর্ট আসেনি")
        o.put("objection", JSONObject().put("state", "open").put("at", System.currentTimeMillis()))
        JSONObject().put("ok", true)
    }

    action("rx_lab_options") { c ->
        val tests = texts(c.body.optJSONArray("tests"))
        val rx = rxOf(c, "rxId")
        // The doctor's test place (a lab, or the hospital a lab stands in) is suggested; the patient's last home
        // collection gives the address and phone again.
        val lastHome = labOrders.values.filter { it.optString("patientUid") == c.acting() && it.optJSONObject("home") != null }
            .maxByOrNull { it.optLong("createdAt") }?.optJSONObject("home")
        JSONObject().put("items", JSONArray(near("labs", c).map {
            // The lab's price list (Labs.kt's lab_prices_set): a test is done there when a row that is on and shown has its code or name.
            val list = state.table("labPrices")[it.getString("id")]
            val offered = rows(list?.optJSONArray("items")).filter { r -> r.optBoolean("on", true) && !r.optBoolean("hidden") }
            val had = tests.associateWith { t -> offered.firstOrNull { r -> t.equals(r.optString("code"), true) || t.equals(r.optString("name"), true) } }
            val subtotal = had.values.sumOf { r -> r?.optInt("price") ?: 0 }
            val disc = list?.optInt("discountPct") ?: 0
            JSONObject().put("id", it.getString("id")).put("name", it.optString("name")).put("phone", it.optString("phone"))
                .put("address", it.optString("address")).put("district", it.optString("district"))
                .put("suggested", rx.optString("testPlaceId").let { t -> t.isNotBlank() && (t == it.getString("id") || t == it.optString("facilityId")) })
                .put("homeCollection", it.optBoolean("homeCollection")).put("total", tests.size)
                .put("missing", JSONArray(had.filterValues { r -> r == null }.keys)).put("priced", offered.isNotEmpty())
                .put("have", had.values.count { r -> r != null }).put("subtotal", subtotal).put("discountPct", disc)
                .put("estimate", subtotal - subtotal * disc / 100).put("homeFee", list?.opt("homeFee") ?: JSONObject.NULL)
                .put("tat", had.values.mapNotNull { r -> r?.optString("tat")?.takeIf(String::isNotBlank) }.distinct().joinToString(", "))
        })).put("lastHome", lastHome?.let { JSONObject().put("address", it.optString("address")).put("phone", it.optString("phone")) } ?: JSONObject.NULL)
    }

    action("rx_send_lab") { c ->
        val rx = rxOf(c, "rxId")
        if (!seesAsPatient(rx, c.acting())) throw Err(403, "not_allowed", "This prescription is not yours", "এই প্রেসক্রিপশন আপনার নয়")
        val lab = shop("labs", c.str("labId"))
        val tests = texts(c.body.optJSONArray("tests")).filter { it.isNotBlank() }
        if (tests.isEmpty()) throw Err(400, "tests", "Choose at least one test", "অন্তত একটি পরীক্ষা বাছুন")
        val id = state.newId()
        val p = rx.optJSONObject("patient") ?: JSONObject()
        labOrders[id] = JSONObject().put("id", id).put("rxId", rx.getString("id")).put("labId", lab.getString("id"))
            .put("code", rx.optString("code")).put("patientName", p.optString("name")).put("patientAge", p.opt("age") ?: JSONObject.NULL)
            .put("patientGender", p.optString("gender")).put("doctorName", rx.optJSONObject("doctor")?.optString("name"))
            .put("labName", lab.optString("name")).put("labPhone", lab.optString("phone")).put("labAddress", lab.optString("address"))
            .put("tests", JSONArray(tests)).put("status", "sent")
            .put("patientUid", c.acting()).put("home", c.body.optJSONObject("home")?.let { h -> JSONObject(h.toString()).put("status", "requested")
                .put("date", dhakaToday() + h.optInt("day").coerceIn(0, 2) * DAY) } ?: JSONObject.NULL)
            .put("createdAt", System.currentTimeMillis())
        JSONObject().put("id", id)
    }

    action("rx_activity") { c ->
        val rx = rxOf(c, "rxId")
        val id = rx.getString("id")
        val bought = boughtLines(rx)
        val got = given(rx)
        JSONObject().put("medicines", JSONArray(rows(rx.optJSONArray("medicines")).mapIndexed { i, m ->
            JSONObject().put("i", i).put("name", m.optString("name")).put("form", m.optString("form"))
                .put("dose", m.optString("dose")).put("days", m.optInt("days")).put("done", i in bought)
                .put("got", got[i].orEmpty().sumOf { it.optInt("qty") })
        })).put("dispensed", rx.optJSONArray("dispensed") ?: JSONArray())
            .put("orders", JSONArray(orders.values.filter { it.optString("rxId") == id }))
            .put("labOrders", labsOf(id))
            .put("reviews", JSONArray(reviews.values.filter { it.optString("rxId") == id }))
            .put("opens", JSONArray(rows(rx.optJSONArray("opens")))).put("codeChangedAt", rx.optLong("codeChangedAt"))
    }

    action("rx_find_elsewhere") { c ->
        val rx = rxOf(c, "rxId")
        JSONObject().put("items", JSONArray(rows(rx.optJSONArray("medicines")).mapIndexed { i, m ->
            JSONObject().put("i", i).put("name", m.optString("name")).put("q", m.optString("name"))
        }))
    }

    // Photo orders: a photo of a paper prescription sent to a pharmacy.
    action("rx_photo_send") { c ->
        val p = shop("pharmacies", c.str("pharmacyId"))
        if (!c.body.optBoolean("consent")) throw Err(400, "consent", "Agree to share the photo", "ছবি দেওয়ায় সম্মতি দিন")
        val id = state.newId()
        photoOrders[id] = JSONObject().put("id", id).put("uid", c.user().uid).put("photo", c.str("photo"))
            .put("pharmacyId", p.getString("id")).put("pharmacyName", p.optString("name")).put("pharmacyPhone", p.optString("phone"))
            .put("address", c.body.optString("address")).put("phone", c.body.optString("phone")).put("note", c.body.optString("note"))
            .put("status", "sent").put("createdAt", System.currentTimeMillis()).put("hasPhoto", true).put("deliveryFee", p.optString("deliveryFee"))
        JSONObject().put("id", id)
    }

    action("rx_photo_orders") { c ->
        JSONObject().put("items", JSONArray(photoOrders.values.filter { it.optString("uid") == c.user().uid }
            .sortedByDescending { it.optLong("createdAt") }.map { JSONObject(it.toString()).apply { remove("photo") } }))
    }

    action("rx_photo_get") { c ->
        val o = photoOrders[c.str("id")] ?: throw Err(404, "not_found", "Photo not found", "ছবি পাওয়া যায়নি")
        val uid = c.user().uid
        if (o.optString("uid") != uid && state.table("pharmacies")[o.optString("pharmacyId")]?.optString("ownerUid") != uid) {
            throw Err(403, "not_allowed", "This photo is not yours", "এই ছবি আপনার নয়")
        }
        JSONObject().put("photo", o.optString("photo"))
    }

    // The doctor's reviews of lab reports and their fee.
    action("reviews_doctor") { c ->
        JSONObject().put("items", JSONArray(reviews.values.filter { it.optString("doctorUid") == c.user().uid }.sortedByDescending { it.optLong("updatedAt") }))
    }

    action("review_done") { c ->
        val r = reviews[c.str("id")]?.takeIf { it.optString("doctorUid") == c.user().uid } ?: throw Err(404, "not_found", "Review not found", "রিভিউ পাওয়া যায়নি")
        val now = System.currentTimeMillis()
        r.put("status", "done").put("comment", c.body.optString("comment")).put("updatedAt", now).put("doneAt", now)
        JSONObject().put("ok", true)
    }

    action("review_settings") { c ->
        val p = c.user().profile
        if (c.body.optBoolean("set")) {
            val noFee = c.body.optBoolean("noFee")
            val fee = c.body.optString("fee").trim()
            if (!noFee && (fee.toIntOrNull() ?: -1) <= 0) throw Err(400, "fee", "Write the fee in taka", "ফি টাকায় লিখুন")
            p.put("reviewNoFee", noFee).put("reviewFee", if (noFee) "" else fee)
        }
        // A fee is paid to the doctor's chamber numbers or gateway (Money.kt's review_pay, by newPay), so it can be set once they stand.
        val pay = state.table("paySettings")["chamber|${c.user().uid}"]
        val ready = pay?.optBoolean("frozen") != true && (objs(pay?.optJSONArray("methods")).any { it.optBoolean("active", true) } ||
            state.table("gateways")["chamber|${c.user().uid}"]?.optString("status") == "active")
        JSONObject().put("noFee", p.optBoolean("reviewNoFee", true)).put("fee", p.optString("reviewFee"))
            .put("payOn", ready).put("payReady", ready)
    }

    // Exercise photos a physiotherapist keeps to put on prescriptions.
    action("exercise_photos") { c ->
        val uid = c.user().uid
        val used = rxs.values.flatMap { rows(it.optJSONArray("exercises")).map { e -> e.optString("photoId") } }.toSet()
        JSONObject().put("max", EX_PHOTO_MAX).put("items", JSONArray(exPhotos.values.filter { it.optString("uid") == uid }
            .sortedByDescending { it.optLong("at") }
            .map { JSONObject().put("id", it.getString("id")).put("thumb", it.optString("thumb")).put("at", it.optLong("at")).put("used", it.getString("id") in used) }))
    }

    action("exercise_photo_add") { c ->
        val uid = c.user().uid
        val photo = c.str("photo")
        if (exPhotos.values.count { it.optString("uid") == uid } >= EX_PHOTO_MAX) throw Err(409, "photos_full", "Your photo library is full", "ছবির লাইব্রেরি পূর্ণ")
        val id = state.newId()
        exPhotos[id] = JSONObject().put("id", id).put("uid", uid).put("photo", photo).put("thumb", photo).put("at", System.currentTimeMillis())
        JSONObject().put("id", id).put("thumb", photo)
    }

    action("exercise_photo_get") { c ->
        val ph = exPhotos[c.str("id")] ?: throw Err(404, "not_found", "Photo not found", "ছবি পাওয়া যায়নি")
        val uid = c.acting()
        val onRx = c.body.optString("rxId").takeIf { it.isNotBlank() }?.let { rxs[it] }?.takeIf { rx ->
            (seesAsPatient(rx, uid) || seesAsDoctor(rx, uid)) && rows(rx.optJSONArray("exercises")).any { it.optString("photoId") == ph.getString("id") }
        }
        if (ph.optString("uid") !in doctorsOf(uid) && onRx == null) throw Err(403, "not_allowed", "This photo is not yours", "এই ছবি আপনার নয়")
        JSONObject().put("photo", ph.optString("photo"))
    }

    action("exercise_photo_delete") { c ->
        exPhotos[c.str("id")]?.takeIf { it.optString("uid") == c.user().uid } ?: throw Err(404, "not_found", "Photo not found", "ছবি পাওয়া যায়নি")
        exPhotos.remove(c.str("id"))
        JSONObject().put("ok", true)
    }

    // The names a pharmacy keeps in stock, as the missed list's "got it in stock" adds them.
    fun stockShop(c: Call): JSONObject = state.table("pharmacies").values.firstOrNull { it.optString("ownerUid") == c.user().uid }
        ?: throw Err(404, "no_pharmacy", "You have no pharmacy", "আপনার কোনো ফার্মেসি নেই")
    action("stock_get") { c ->
        JSONObject().put("items", JSONArray(texts(stockShop(c).optJSONArray("stock")).sorted()))
    }
    action("stock_set") { c ->
        val shop = stockShop(c)
        val remove = texts(c.body.optJSONArray("remove")).map { it.trim().lowercase() }.toSet()
        val names = (texts(shop.optJSONArray("stock")) + texts(c.body.optJSONArray("add")).map { it.trim() })
            .filter { it.isNotBlank() && it.lowercase() !in remove }.distinctBy { it.lowercase() }
        shop.put("stock", JSONArray(names))
        JSONObject().put("items", JSONArray(names.sorted()))
    }
}
