/*
 * Ambulances on the stub server (stubs/server, a stand-in for the app's backend): the listings,
 * calls for an ambulance with fare offers, the driver's steps, scheduled trips, expenses, papers,
 * live location and ratings, as the ambulance package posts them, and a caregiver's watch of a
 * patient's call (account/CareApi; the link is Accounts.kt's "careLinks"). Tables: "ambulances" (a listing
 * with its owner, base point, fare chart, rating sum), "staff" ({kind: "ambulance", bizId, uid,
 * name, status: "active"}: who drives which car, written by the work part's staff calls),
 * "ambreqs" (calls), "ambscheds" (scheduled trips), "ambexpenses", "ambratings",
 * "amblocs" (last point per car), "ambshare" (location sharing per uid); a rating also goes into
 * "reviews" ({kind: "ambulance", id: car}) where ratings_list reads a listing's reviews. A trip's
 * receipt is Money.kt's "invoices" row, named by the call's invoiceId (ambreq_finish).
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

private const val CALL_MINUTES = 30
private val DHAKA: TimeZone = TimeZone.getTimeZone("GMT+06:00")

/** Hospitals the directory knows: [id, nameEn, nameBn, type, district, upazilaId, lat, lng]. */
private val FACILITIES = listOf(
    listOf("dmch", "Dhaka Medical College Hospital", "ঢাকা মেডিকেল কলেজ হাসপাতাল", "govt_mch", "ঢাকা", 6, 23.7257, 90.3976),
    listOf("ssmch", "Sir Salimullah Medical College Hospital", "স্যার সলিমুল্লাহ মেডিকেল কলেজ হাসপাতাল", "govt_mch", "ঢাকা", 6, 23.7115, 90.4005),
    listOf("bsmmu", "BSMMU Hospital", "বিএসএমএমইউ হাসপাতাল", "govt_specialized", "ঢাকা", 6, 23.7388, 90.3950),
    listOf("savar_uhc", "Savar Upazila Health Complex", "সাভার উপজেলা স্বাস্থ্য কমপ্লেক্স", "govt_uhc", "ঢাকা", 5, 23.8583, 90.2667),
    listOf("dhamrai_uhc", "Dhamrai Upazila Health Complex", "ধামরাই উপজেলা স্বাস্থ্য কমপ্লেক্স", "govt_uhc", "ঢাকা", 1, 23.9081, 90.2153),
    listOf("cmch", "Chittagong Medical College Hospital", "চট্টগ্রাম মেডিকেল কলেজ হাসপাতাল", "govt_mch", "চট্টগ্রাম", null, 22.3592, 91.8310),
)

private fun dist(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val a = sin(Math.toRadians(lat2 - lat1) / 2).pow(2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(Math.toRadians(lng2 - lng1) / 2).pow(2)
    return 6371.0 * 2 * asin(sqrt(a))
}

private fun JSONObject.point(): Pair<Double, Double>? =
    if (has("lat") && has("lng") && !isNull("lat") && !isNull("lng")) getDouble("lat") to getDouble("lng") else null

private fun JSONObject.intOrNull(k: String): Int? = if (has(k) && !isNull(k)) optInt(k) else null

private fun ids(a: JSONArray?): MutableList<String> =
    if (a == null) mutableListOf() else (0 until a.length()).map(a::optString).toMutableList()

private fun nightNow(): Boolean = Calendar.getInstance(DHAKA).get(Calendar.HOUR_OF_DAY).let { it >= 22 || it < 6 }

private fun month(ms: Long): String = Calendar.getInstance(DHAKA).apply { timeInMillis = ms }
    .let { "%04d-%02d".format(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1) }

/** A destination's label as the app shows it where the server has no area names. */
private fun destLabel(d: JSONObject?): String = when (d?.optString("kind")) {
    null -> ""
    "district" -> d.optString("district")
    "upazila" -> d.optString("name").ifBlank { "Upazila ${d.optInt("upazilaId")}" }
    else -> d.optString("name")
}

/** Whether a fare-chart row is for destination [d] (same hospital, upazila or district). */
private fun sameDest(row: JSONObject, d: JSONObject): Boolean = row.optString("kind") == d.optString("kind") && when (d.optString("kind")) {
    "upazila" -> row.intOrNull("upazilaId") == d.intOrNull("upazilaId")
    "district" -> row.optString("district") == d.optString("district")
    else -> if (d.has("facilityId")) row.optString("facilityId") == d.optString("facilityId") else row.optString("name") == d.optString("name")
}

internal fun StubServer.ambulances() {
    val cars = state.table("ambulances")
    val staff = state.table("staff")
    val reqs = state.table("ambreqs")
    val scheds = state.table("ambscheds")
    val expenses = state.table("ambexpenses")
    val ratings = state.table("ambratings")
    val locs = state.table("amblocs")
    val share = state.table("ambshare")

    fun notFound(): Nothing = throw Err(404, "not_found", "This no longer exists", "এটি আর নেই")
    fun cannot(): Nothing = throw Err(409, "bad_state", "This can't be done now", "এখন এটা করা যায় না")

    fun drivers(carId: String) = staff.values.filter {
        it.optString("kind") == "ambulance" && it.optString("bizId") == carId && it.optString("status") == "active"
    }
    fun owns(uid: String, car: JSONObject) = car.optString("ownerUid") == uid
    fun drives(uid: String, car: JSONObject) = drivers(car.getString("id")).any { it.optString("uid") == uid }

    /** A car the caller owns (or, with [driving], also drives). */
    fun carOf(c: Call, id: String, driving: Boolean = true): JSONObject {
        val car = cars[id] ?: notFound()
        val uid = c.user().uid
        if (!owns(uid, car) && !(driving && drives(uid, car))) {
            throw Err(403, "not_yours", "This ambulance is not yours", "এই অ্যাম্বুলেন্সটি আপনার নয়")
        }
        return car
    }
    fun myCars(uid: String) = cars.values.filter { owns(uid, it) || drives(uid, it) }

    fun activeReqOf(carId: String) = reqs.values.firstOrNull {
        it.optString("ambulanceId") == carId && it.optString("status") in setOf("accepted", "arrived")
    }

    fun carJson(car: JSONObject, from: Pair<Double, Double>? = null): JSONObject {
        val o = JSONObject(car.toString())
        o.remove("ownerUid"); o.remove("ratingSum"); o.remove("lat"); o.remove("lng")
        val count = car.optInt("ratingCount")
        o.put("rating", if (count > 0) car.optDouble("ratingSum") / count else 0.0)
        o.put("onTrip", activeReqOf(car.getString("id")) != null).put("hasBase", car.point() != null)
            .put("drivers", drivers(car.getString("id")).size)
        val base = car.point()
        if (from != null && base != null) o.put("km", (dist(from.first, from.second, base.first, base.second) * 10).roundToInt() / 10.0)
        return o
    }

    /** The fare [car] asks for call [r] by its own chart: destination row, or local fare within the
     *  pickup's upazila, plus the oxygen, ICU and night extras; null when the chart has none. */
    fun fareOf(car: JSONObject, r: JSONObject): Int? {
        val chart = car.optJSONObject("fareChart") ?: return null
        val d = r.optJSONObject("dest") ?: return null
        val rows = chart.optJSONArray("rows") ?: JSONArray()
        val all = (0 until rows.length()).map(rows::getJSONObject)
        // A hospital not on the chart by name takes the row of its city (upazila), else of its district.
        val areas = if (d.optString("kind") != "hospital") emptyList() else listOfNotNull(
            d.intOrNull("upazilaId")?.let { JSONObject().put("kind", "upazila").put("upazilaId", it) },
            d.optString("district").takeIf { it.isNotBlank() }?.let { JSONObject().put("kind", "district").put("district", it) })
        val row = (listOf(d) + areas).firstNotNullOfOrNull { a -> all.firstOrNull { sameDest(it, a) } }
        val local = d.intOrNull("upazilaId") != null && d.intOrNull("upazilaId") == r.intOrNull("upazilaId")
        var fare = row?.optInt("amount") ?: (if (local) chart.intOrNull("local") else null) ?: return null
        if (r.optBoolean("oxygen")) fare += chart.intOrNull("oxygen") ?: 0
        if (r.optString("type") == "icu") fare += chart.intOrNull("icu") ?: 0
        if (nightNow()) fare += chart.intOrNull("night") ?: 0
        return fare
    }

    /** Free approved cars of the call's district and type that have not declined it. */
    fun candidates(r: JSONObject) = cars.values.filter { car ->
        val type = if (r.isNull("type")) "any" else r.optString("type").ifBlank { "any" }
        val types = ids(car.optJSONArray("types"))
        car.optString("status") == "approved" && car.optBoolean("available", true) &&
            activeReqOf(car.getString("id")) == null && car.optString("district") == r.optString("district") &&
            (if (type == "any") "freezer" !in types || types.size > 1 else type in types) &&
            car.getString("id") !in ids(r.optJSONArray("declined")) &&
            (r.isNull("ambulanceId") || r.optString("ambulanceId").isBlank() || r.optString("ambulanceId") == car.getString("id"))
    }

    /** Whether the call's budget reaches [car]: no destination or no budget reaches every car. */
    fun reaches(car: JSONObject, r: JSONObject): Boolean {
        if (!r.has("dest") || r.isNull("maxFare") || !r.has("maxFare")) return true
        val fare = fareOf(car, r) ?: return r.optBoolean("includeUnknown")
        return fare <= r.getInt("maxFare")
    }

    fun expire(r: JSONObject) {
        if (r.optString("status") == "open" && System.currentTimeMillis() > r.optLong("expiresAt")) r.put("status", "expired")
    }

    fun brief(car: JSONObject, r: JSONObject) = JSONObject().put("id", car.getString("id")).put("name", car.optString("name"))
        .put("phone", car.optString("phone")).apply {
            val base = car.point(); val p = r.point()
            if (base != null && p != null) put("km", dist(p.first, p.second, base.first, base.second).roundToInt())
        }

    /** A call as the patient's app reads it (AmbRequests.parse). */
    fun reqJson(r: JSONObject, uid: String): JSONObject {
        expire(r)
        val now = System.currentTimeMillis()
        val o = JSONObject()
        listOf("id", "status", "createdAt", "expiresAt", "pickup", "note", "type", "district", "upazilaId", "unionId",
            "gps", "cancelledBy", "cancelReason", "maxFare", "includeUnknown", "oxygen", "agreedFare", "onWayAt", "moreAdded", "chosenSkipped", "invoiceId")
            .filter(r::has).forEach { o.put(it, r.get(it)) }
        val open = r.optString("status") == "open"
        val cands = if (open) candidates(r) else emptyList()
        val dest = r.optJSONObject("dest")
        val widenAt = r.optLong("createdAt") + 5 * 60_000L
        o.put("widenAt", widenAt).put("wave", if (now >= widenAt) 2 else 1).put("notified", r.optInt("notified"))
            .put("quote", dest != null).put("destLabel", destLabel(dest)).put("serverNow", now)
            .put("reached", if (open) cands.count { reaches(it, r) } else JSONObject.NULL)
            .put("unknownFree", cands.count { fareOf(it, r) == null })
            .put("raiseTo", cands.mapNotNull { fareOf(it, r) }.filter { it > r.optInt("maxFare", Int.MAX_VALUE) }.minOrNull() ?: JSONObject.NULL)
            .put("canCloseTrip", r.optString("status") in setOf("accepted", "arrived") && r.optString("uid") == uid)
            .put("canCallDriver", r.optString("status") in setOf("accepted", "arrived"))
            .put("canRate", r.optString("status") == "done" && ratings.values.none { it.optString("reqId") == r.getString("id") })
        cars[r.optString("ambulanceId")]?.takeIf { r.optString("status") != "open" }?.let { o.put("ambulance", brief(it, r)) }
        val quotes = r.optJSONObject("quotes") ?: JSONObject()
        o.put("quotes", JSONArray(quotes.keys().asSequence().mapNotNull { id ->
            val car = cars[id] ?: return@mapNotNull null
            val q = quotes.getJSONObject(id).takeIf { it.optLong("expiresAt") > System.currentTimeMillis() } ?: return@mapNotNull null
            val count = car.optInt("ratingCount")
            brief(car, r).put("types", car.optJSONArray("types") ?: JSONArray()).put("fare", q.getInt("fare"))
                .put("rating", if (count > 0) car.optDouble("ratingSum") / count else 0.0).put("ratingCount", count)
                .put("expiresAt", q.optLong("expiresAt")).put("listFare", fareOf(car, r) ?: JSONObject.NULL)
        }.toList()))
        o.put("fallback", JSONArray(cands.filter { it.optString("phone").isNotBlank() }.take(3).map { brief(it, r) }))
        o.put("called", JSONArray(ids(r.optJSONArray("called")).mapNotNull { cars[it]?.let { car -> brief(car, r) } }))
        return o
    }

    /** A call as the driver's app reads it (AmbRequests.parseDriver), for [car]. */
    fun driverJson(r: JSONObject, car: JSONObject, uid: String): JSONObject {
        val id = car.getString("id")
        val mine = r.optString("ambulanceId") == id && r.optString("status") != "open"
        val o = JSONObject()
        listOf("id", "status", "createdAt", "expiresAt", "type", "district", "upazilaId", "oxygen", "agreedFare",
            "onWayAt", "closedAt", "invoiceId").filter(r::has).forEach { o.put(it, r.get(it)) }
        o.put("ambulanceId", id).put("ambulanceName", car.optString("name")).put("quote", r.has("dest"))
            .put("destLabel", destLabel(r.optJSONObject("dest"))).put("night", nightNow())
            .put("suggestedFare", fareOf(car, r) ?: JSONObject.NULL).put("called", id in ids(r.optJSONArray("called")))
            .put("canReceipt", mine && r.optString("status") == "done" && owns(uid, car))
        val base = car.point(); val p = r.point()
        if (base != null && p != null) o.put("km", dist(p.first, p.second, base.first, base.second).roundToInt()).put("kmApprox", !r.optBoolean("gps"))
        r.optJSONObject("quotes")?.optJSONObject(id)?.takeIf { it.optLong("expiresAt") > System.currentTimeMillis() }?.let { q ->
            o.put("myQuote", JSONObject().put("fare", q.getInt("fare")).put("byMe", q.optString("byUid") == uid))
            o.put("canOffer", false)
        }
        if (mine) {
            listOf("unionId", "pickup", "note", "patientName", "phone", "lat", "lng").filter(r::has).forEach { o.put(it, r.get(it)) }
            o.put("driverName", r.optString("driverName"))
        }
        return o
    }

    fun req(c: Call): JSONObject = reqs[c.str("id")]?.also(::expire) ?: notFound()
    fun ownReq(c: Call): JSONObject = req(c).also {
        if (it.optString("uid") != c.user().uid) throw Err(403, "not_owner", "This is not your request", "এটি আপনার অনুরোধ নয়")
    }

    fun assign(r: JSONObject, car: JSONObject, fare: Int?, driverUid: String?) {
        val driver = driverUid?.let { state.users[it] }
        r.put("status", "accepted").put("ambulanceId", car.getString("id")).put("agreedFare", fare ?: JSONObject.NULL)
            .put("acceptedAt", System.currentTimeMillis()).put("driverUid", driverUid ?: JSONObject.NULL)
            .put("driverName", driver?.profile?.optString("name") ?: "")
        r.remove("quotes")
        state.notice(r.getString("uid"), "${car.optString("name")} is coming", "${car.optString("name")} আসছে",
            JSONObject().put("type", "ambulance_request").put("requestId", r.getString("id")))
    }

    fun tellCars(r: JSONObject) {
        val told = candidates(r).filter { reaches(it, r) }
        told.forEach { car ->
            (drivers(car.getString("id")).map { it.optString("uid") } + car.optString("ownerUid")).distinct().forEach {
                state.notice(it, "Ambulance needed", "অ্যাম্বুলেন্স দরকার", JSONObject().put("type", "ambulance_call").put("requestId", r.getString("id")))
            }
        }
        // A car told again (a raised fare) is counted once.
        r.put("told", JSONArray((ids(r.optJSONArray("told")) + told.map { it.getString("id") }).distinct()))
        r.put("notified", r.getJSONArray("told").length())
    }

    // ── Listings ──
    action("ambulances") { c ->
        val b = c.body
        val from = b.point()
        val list = cars.values.filter {
            it.optString("status") == "approved" && it.optString("district") == b.optString("district") &&
                (!b.has("type") || b.optString("type") in ids(it.optJSONArray("types")))
        }.map { carJson(it, from) }
        val (free, busy) = list.partition { it.optBoolean("available", true) && !it.optBoolean("onTrip") }
        val up = b.intOrNull("upazilaId")
        val items = (if (b.optBoolean("available")) free else list)
            .sortedWith(compareBy({ up != null && it.intOrNull("upazilaId") != up }, { it.optDouble("km", Double.MAX_VALUE) }))
            .let { l -> when (b.optString("sort")) {
                "rating" -> l.sortedByDescending { it.optDouble("rating") }
                "open" -> l.sortedBy { !it.optBoolean("available", true) || it.optBoolean("onTrip") }
                else -> l
            } }
        JSONObject().put("items", JSONArray(items)).put("busy", JSONArray(busy.filter { b.optBoolean("available") }))
            .put("nearestId", free.filter { it.has("km") }.minByOrNull { it.getDouble("km") }?.getString("id") ?: JSONObject.NULL)
    }

    action("ambulance_mine") { c ->
        val uid = c.user().uid
        val driving = cars.values.mapNotNull { car ->
            val s = drivers(car.getString("id")).firstOrNull { it.optString("uid") == uid } ?: return@mapNotNull null
            carJson(car).put("staffId", s.getString("id")).put("ownerName", state.users[car.optString("ownerUid")]?.profile?.optString("name") ?: "")
        }
        JSONObject().put("items", JSONArray(cars.values.filter { owns(uid, it) }.map { carJson(it) })).put("driving", JSONArray(driving))
    }

    action("ambulance_save") { c ->
        val uid = c.user().uid
        val b = c.body
        if (b.optString("name").isBlank() || b.optString("district").isBlank()) {
            throw Err(400, "bad_request", "Write the name and district", "নাম আর জেলা লিখুন")
        }
        if (!b.optBoolean("termsAccepted")) throw Err(400, "terms", "Accept the terms first", "আগে শর্তগুলো মেনে নিন")
        val old = b.optString("id").takeIf { it.isNotBlank() && it != "null" }?.let { carOf(c, it, driving = false) }
        val car = old ?: JSONObject().put("id", state.newId()).put("ownerUid", uid).put("status", "pending")
            .put("available", false).put("ratingSum", 0.0).put("ratingCount", 0).put("createdAt", System.currentTimeMillis())
        listOf("name", "phone", "vehicleNo", "types", "district", "upazilaId", "area", "fare", "fareChart")
            .forEach { car.put(it, b.opt(it) ?: JSONObject.NULL) }
        car.put("docsMissing", (b.optJSONObject("docs")?.length() ?: 0) == 0)
        val point = b.point()
        if (point != null) car.put("lat", point.first).put("lng", point.second)
        else if (b.optBoolean("clearBase")) { car.remove("lat"); car.remove("lng") }
        cars[car.getString("id")] = car
        // The papers' photos wait for the admin page (AdminPage.kt) beside the car, not on its public row.
        b.optJSONObject("docs")?.takeIf { it.length() > 0 }?.let { state.table("verifyDocs")["ambulance|${car.getString("id")}"] =
            JSONObject().put("uid", uid).put("kind", "ambulance").put("id", car.getString("id")).put("docs", it) }
        JSONObject().put("id", car.getString("id")).put("pending", car.optString("status") == "pending")
            .put("baseIgnored", false).put("baseCleared", point == null && b.optBoolean("clearBase"))
    }

    action("ambulance_available") { c ->
        val car = carOf(c, c.str("id"))
        if (car.optString("status") != "approved") throw Err(409, "not_approved", "Not approved yet", "এখনো অনুমোদন হয়নি")
        val on = c.body.optBoolean("available")
        car.put("available", on).put("availableAt", System.currentTimeMillis())
        JSONObject().put("available", on)
    }

    action("ambulance_delete") { c ->
        val car = carOf(c, c.str("id"), driving = false)
        if (activeReqOf(car.getString("id")) != null) throw Err(409, "on_trip", "This ambulance is on a trip", "এই অ্যাম্বুলেন্স এখন ট্রিপে")
        cars.remove(car.getString("id"))
        staff.values.removeIf { it.optString("bizId") == car.getString("id") }
        JSONObject().put("ok", true)
    }

    action("ambulance_called") { c ->
        c.user()
        val car = cars[c.str("id")] ?: notFound()
        called(car, c.uid)
        c.body.optString("reqId").takeIf { it.isNotBlank() }?.let { reqs[it] }?.let { r ->
            r.put("called", JSONArray(ids(r.optJSONArray("called")).plus(car.getString("id")).distinct()))
        }
        JSONObject().put("ok", true)
    }

    action("ambulance_rate") { c ->
        val uid = c.user().uid
        val car = cars[c.str("id")] ?: notFound()
        val stars = c.body.optInt("rating")
        if (stars !in 1..5) throw Err(400, "bad_rating", "Give 1 to 5 stars", "১ থেকে ৫ তারা দিন")
        val trip = reqs.values.filter { it.optString("uid") == uid && it.optString("ambulanceId") == car.getString("id") && it.optString("status") == "done" }
            .maxByOrNull { it.optLong("closedAt") } ?: throw Err(403, "no_trip", "Rate after a trip with this ambulance", "এই অ্যাম্বুলেন্সে ট্রিপের পরে রেটিং দিন")
        if (ratings.values.any { it.optString("reqId") == trip.getString("id") }) throw Err(409, "rated", "You already rated this trip", "এই ট্রিপে রেটিং দেওয়া হয়েছে")
        ratings[state.newId()] = JSONObject().put("reqId", trip.getString("id")).put("ambulanceId", car.getString("id"))
            .put("driverUid", trip.opt("driverUid")).put("rating", stars).put("comment", c.body.optString("comment"))
            .put("overcharged", c.body.optBoolean("overcharged")).put("at", System.currentTimeMillis())
        car.put("ratingSum", car.optDouble("ratingSum") + stars).put("ratingCount", car.optInt("ratingCount") + 1)
        // The rating shows among the car's reviews (ratings_list, the owner's reviews page) too.
        state.table("reviews")["ambulance:${car.getString("id")}:${trip.getString("id")}"] = JSONObject()
            .put("reviewId", state.newId()).put("kind", "ambulance").put("id", car.getString("id")).put("uid", uid)
            .put("rating", stars).put("comment", c.body.optString("comment").take(300)).put("month", month(System.currentTimeMillis()))
        JSONObject().put("ok", true)
    }

    // One row a car: its calls and trips (the owner's cards) and its rating (the reports' tile).
    action("ambulance_stats") { c ->
        val mine = cars.values.filter { owns(c.user().uid, it) }
        JSONObject().put("items", JSONArray(mine.map { car ->
            carJson(car).put("calls", car.optInt("calls"))
                .put("trips", reqs.values.count { it.optString("ambulanceId") == car.getString("id") && it.optString("status") == "done" })
        }))
    }

    action("admin_ambulances") { c ->
        c.admin()
        JSONObject().put("items", JSONArray(cars.values.filter { it.optString("status") == "pending" }.map { carJson(it) }))
    }

    action("admin_ambulance_resolve") { c ->
        c.admin()
        val car = cars[c.str("id")] ?: notFound()
        val approve = c.body.optBoolean("approve")
        car.put("status", if (approve) "approved" else "rejected").put("available", approve)
        state.notice(car.optString("ownerUid"), if (approve) "Your ambulance is listed" else "Your ambulance was not approved",
            if (approve) "আপনার অ্যাম্বুলেন্স তালিকায় এসেছে" else "আপনার অ্যাম্বুলেন্স অনুমোদন পায়নি",
            JSONObject().put("type", "ambulance_review").put("id", car.getString("id")))
        JSONObject().put("status", car.getString("status"))
    }

    // ── Calls ──
    action("ambreq_count") { c ->
        c.user()
        val r = JSONObject(c.body.toString())
        val cands = candidates(r)
        val max = r.intOrNull("maxFare")
        val fares = cands.map { fareOf(it, r) }
        // Counted as the call is sent (reaches): with no budget, or unknown fares included, a car with no fare for it counts.
        JSONObject().put("count", cands.count { reaches(it, r) })
            .put("unknown", fares.count { it == null }).put("night", nightNow())
            .put("raiseTo", fares.filterNotNull().filter { max != null && it > max }.minOrNull() ?: JSONObject.NULL)
            .put("hospitals", JSONArray(cands.flatMap { car ->
                val rows = car.optJSONObject("fareChart")?.optJSONArray("rows") ?: JSONArray()
                (0 until rows.length()).map(rows::getJSONObject).filter { it.optString("kind") == "hospital" }.map { it.optString("name") }
            }.distinct()))
    }

    action("ambreq_create") { c ->
        val user = c.user()
        val b = c.body
        if (b.optString("district").isBlank()) throw Err(400, "bad_request", "Choose the district", "জেলা বেছে নিন")
        reqs.values.firstOrNull { it.optString("uid") == user.uid && it.also(::expire).optString("status") in setOf("open", "accepted", "arrived") }
            ?.let { throw Err(409, "amb_req_active", "You already have a request running", "আপনার একটি অনুরোধ চলছে", JSONObject().put("id", it.getString("id"))) }
        val now = System.currentTimeMillis()
        val r = JSONObject().put("id", state.newId()).put("uid", user.uid).put("status", "open").put("createdAt", now)
            .put("expiresAt", now + CALL_MINUTES * 60_000L).put("patientName", user.profile.optString("name"))
        listOf("district", "upazilaId", "unionId", "type", "pickup", "note", "phone", "ambulanceId", "autoConfirm",
            "dest", "maxFare", "includeUnknown", "oxygen", "lat", "lng", "gps").filter { b.has(it) && !b.isNull(it) }
            .forEach { r.put(it, b.get(it)) }
        reqs[r.getString("id")] = r
        tellCars(r)
        state.table("careLinks").values.filter { it.optString("patientUid") == user.uid && it.optString("status") == "active" }.forEach {
            state.notice(it.optString("caretakerUid"), "${user.profile.optString("name")} called an ambulance", "${user.profile.optString("name")} অ্যাম্বুলেন্স ডেকেছেন",
                JSONObject().put("type", "care").put("kind", "ambulance").put("asUid", user.uid).put("reqId", r.getString("id")))
        }
        JSONObject().put("request", reqJson(r, user.uid))
    }

    action("ambreq_status") { c ->
        val uid = c.user().uid
        val r = if (c.body.has("id")) ownReq(c) else reqs.values.filter { it.optString("uid") == uid }
            .onEach(::expire).filter { it.optString("status") in setOf("open", "accepted", "arrived") }.maxByOrNull { it.optLong("createdAt") }
        JSONObject().put("request", r?.let { reqJson(it, uid) } ?: JSONObject.NULL)
    }

    // Care mode: a caregiver with an active link watches the patient's call, the one named or else
    // the latest still running, as the patient's app reads it but without the patient's own steps.
    action("ambreq_watch") { c ->
        val patient = c.acting()
        val r = if (c.body.has("id")) req(c).takeIf { it.optString("uid") == patient } ?: notFound()
        else reqs.values.filter { it.optString("uid") == patient }
            .onEach(::expire).filter { it.optString("status") in setOf("open", "accepted", "arrived") }.maxByOrNull { it.optLong("createdAt") }
        JSONObject().put("request", r?.let { reqJson(it, c.user().uid) } ?: JSONObject.NULL)
    }

    action("ambreq_driver") { c ->
        val uid = c.user().uid
        val items = JSONArray()
        val done = JSONArray()
        for (car in myCars(uid)) {
            for (r in reqs.values.onEach(::expire).sortedByDescending { it.optLong("createdAt") }) {
                val here = r.optString("ambulanceId") == car.getString("id")
                when {
                    r.optString("status") == "open" && car in candidates(r) && reaches(car, r) -> items.put(driverJson(r, car, uid))
                    here && r.optString("status") in setOf("accepted", "arrived") -> items.put(driverJson(r, car, uid))
                    here && r.optString("status") == "done" -> done.put(driverJson(r, car, uid))
                }
            }
        }
        JSONObject().put("items", items).put("done", done)
    }

    // A driver takes a call: a call without a destination, or an offer within an auto-confirmed
    // budget, is theirs at once; any other offer waits for the patient to agree.
    action("ambreq_accept") { c ->
        val r = req(c)
        val car = carOf(c, c.str("ambulanceId"))
        if (r.optString("status") != "open") throw Err(409, "taken", "Another ambulance took this call", "অন্য অ্যাম্বুলেন্স এই কল নিয়েছে")
        if (car !in candidates(r)) throw Err(409, "not_free", "This ambulance can't take this call now", "এই অ্যাম্বুলেন্স এখন এই কল নিতে পারবে না")
        if (!r.has("dest")) {
            assign(r, car, null, c.user().uid)
            return@action JSONObject().put("confirmed", true)
        }
        val fare = c.body.intOrNull("fare") ?: fareOf(car, r) ?: throw Err(400, "fare_required", "Write your fare", "ভাড়া লিখুন")
        val max = r.intOrNull("maxFare")
        if (r.optBoolean("autoConfirm") && max != null && fare <= max) {
            assign(r, car, fare, c.user().uid)
            return@action JSONObject().put("confirmed", true)
        }
        val quotes = r.optJSONObject("quotes") ?: JSONObject().also { r.put("quotes", it) }
        // Each offer stays two minutes, as the patient's screen says.
        quotes.put(car.getString("id"), JSONObject().put("fare", fare).put("byUid", c.user().uid)
            .put("expiresAt", System.currentTimeMillis() + 2 * 60_000L))
        state.notice(r.getString("uid"), "A driver offered a fare", "চালক ভাড়ার প্রস্তাব দিয়েছেন",
            JSONObject().put("type", "ambulance_request").put("requestId", r.getString("id")))
        JSONObject().put("confirmed", false)
    }

    action("ambreq_decline") { c ->
        val r = req(c)
        val car = carOf(c, c.str("ambulanceId"))
        r.put("declined", JSONArray(ids(r.optJSONArray("declined")).plus(car.getString("id")).distinct()))
        r.optJSONObject("quotes")?.remove(car.getString("id"))
        JSONObject().put("ok", true)
    }

    action("ambreq_agree") { c ->
        val r = ownReq(c)
        val carId = c.str("ambulanceId")
        val q = r.optJSONObject("quotes")?.optJSONObject(carId)
        if (r.optString("status") != "open" || q == null || q.optLong("expiresAt") < System.currentTimeMillis()) cannot()
        if (q.getInt("fare") != c.body.optInt("fare")) throw Err(409, "fare_changed", "The fare was changed", "ভাড়া বদলেছে")
        assign(r, cars[carId] ?: notFound(), q.getInt("fare"), q.optString("byUid"))
        JSONObject().put("request", reqJson(r, c.user().uid))
    }

    action("ambreq_byphone") { c ->
        val r = ownReq(c)
        val car = cars[c.str("ambulanceId")] ?: notFound()
        if (r.optString("status") != "open" || car !in candidates(r)) cannot()
        // Got by phone outside the app: the call ends with that car named, and no driver takes it in the app.
        r.put("status", "byPhone").put("ambulanceId", car.getString("id")).put("closedAt", System.currentTimeMillis())
        r.remove("quotes")
        JSONObject().put("request", reqJson(r, c.user().uid))
    }

    // The patient drops the car that took the call: back to open without it, or to the one named.
    action("ambreq_replace") { c ->
        val r = ownReq(c)
        if (r.optString("status") != "accepted") cannot()
        r.put("declined", JSONArray(ids(r.optJSONArray("declined")).plus(r.optString("ambulanceId"))))
        r.put("status", "open").put("expiresAt", System.currentTimeMillis() + CALL_MINUTES * 60_000L).put("chosenSkipped", true)
        r.remove("ambulanceId"); r.remove("agreedFare"); r.put("onWayAt", 0L)
        val next = c.body.optString("ambulanceId").takeIf { it.isNotBlank() }?.let { cars[it] }
        if (next != null && next in candidates(r)) assign(r, next, fareOf(next, r), null) else tellCars(r)
        JSONObject().put("request", reqJson(r, c.user().uid))
    }

    action("ambreq_budget") { c ->
        val r = ownReq(c)
        if (r.optString("status") != "open") cannot()
        val before = candidates(r).filter { reaches(it, r) }.map { it.getString("id") }.toSet()
        r.put("maxFare", c.body.opt("maxFare") ?: JSONObject.NULL).put("includeUnknown", c.body.optBoolean("includeUnknown"))
        val added = candidates(r).filter { reaches(it, r) && it.getString("id") !in before }
        r.put("moreAdded", added.isNotEmpty())
        tellCars(r)
        JSONObject().put("added", added.size).put("request", reqJson(r, c.user().uid))
    }

    // The patient cancels the call; the driver who took it gives it back to the other cars.
    action("ambreq_cancel") { c ->
        val r = req(c)
        val uid = c.user().uid
        val reason = c.body.optString("reason")
        val car = cars[r.optString("ambulanceId")]
        when {
            r.optString("uid") == uid && r.optString("status") in setOf("open", "accepted", "arrived") ->
                r.put("status", "cancelled").put("cancelledBy", "patient").put("cancelReason", reason)
            car != null && (owns(uid, car) || drives(uid, car)) && r.optString("status") == "accepted" -> {
                r.put("declined", JSONArray(ids(r.optJSONArray("declined")).plus(car.getString("id"))))
                r.put("status", "open").put("cancelledBy", "driver").put("cancelReason", reason).put("onWayAt", 0L)
                r.remove("ambulanceId"); r.remove("agreedFare")
                state.notice(r.getString("uid"), "The ambulance can't come; looking for another", "অ্যাম্বুলেন্স আসতে পারছে না; অন্যটি খোঁজা হচ্ছে",
                    JSONObject().put("type", "ambulance_request").put("requestId", r.getString("id")))
                tellCars(r)
            }
            else -> cannot()
        }
        JSONObject().put("ok", true)
    }

    // The driver's steps: on the way, arrived, trip done (the car is free again).
    action("ambreq_step") { c ->
        val r = req(c)
        val car = cars[r.optString("ambulanceId")] ?: cannot()
        carOf(c, car.getString("id"))
        val status = r.optString("status")
        val now = System.currentTimeMillis()
        when (c.str("step")) {
            "on_way", "going" -> if (status == "accepted") r.put("onWayAt", now) else cannot()
            "arrived" -> if (status == "accepted") r.put("status", "arrived").put("arrivedAt", now) else cannot()
            "done" -> if (status in setOf("accepted", "arrived")) r.put("status", "done").put("closedAt", now).put("closedBy", "driver") else cannot()
            else -> throw Err(400, "bad_step", "Unknown step", "অজানা ধাপ")
        }
        c.body.point()?.let { locs[car.getString("id")] = JSONObject().put("lat", it.first).put("lng", it.second).put("at", now).put("byUid", c.user().uid) }
        JSONObject().put("ok", true)
    }

    action("ambreq_trip_over") { c ->
        val r = ownReq(c)
        if (r.optString("status") !in setOf("accepted", "arrived")) cannot()
        r.put("status", "done").put("closedAt", System.currentTimeMillis()).put("closedBy", "patient")
        JSONObject().put("request", reqJson(r, c.user().uid))
    }

    action("ambreq_history") { c ->
        val uid = c.user().uid
        val owner = cars.values.any { owns(uid, it) }
        val mine = myCars(uid).map { it.getString("id") }.filter { c.body.optString("ambulanceId").ifBlank { it } == it }
        val before = c.body.optLong("before", Long.MAX_VALUE)
        val all = reqs.values.filter { it.optString("status") == "done" && it.optString("ambulanceId") in mine &&
            (owner || it.optString("driverUid") == uid) }.sortedByDescending { it.optLong("closedAt") }
        val page = all.filter { it.optLong("closedAt") < before }.take(20)
        val items = page.map { r ->
            val inv = state.table("invoices")[r.optString("invoiceId")]
            JSONObject().put("id", r.getString("id")).put("ambulanceId", r.optString("ambulanceId"))
                .put("ambulanceName", cars[r.optString("ambulanceId")]?.optString("name") ?: "").put("closedAt", r.optLong("closedAt"))
                .put("district", r.optString("district")).put("upazilaId", r.opt("upazilaId") ?: JSONObject.NULL)
                .put("destLabel", destLabel(r.optJSONObject("dest"))).put("driverName", r.optString("driverName").ifBlank { null })
                .put("agreedFare", r.opt("agreedFare") ?: JSONObject.NULL).put("invoiceId", r.optString("invoiceId"))
                .put("receiptNo", inv?.optString("no").orEmpty()).put("receiptTotal", inv?.opt("total") ?: JSONObject.NULL)
        }
        val thisMonth = month(System.currentTimeMillis())
        JSONObject().put("role", if (owner) "owner" else "driver").put("items", JSONArray(items))
            .put("next", if (all.count { it.optLong("closedAt") < before } > page.size) page.last().optLong("closedAt") else JSONObject.NULL)
            .put("months", JSONArray().put(JSONObject().put("month", thisMonth).put("trips", all.count { month(it.optLong("closedAt")) == thisMonth })))
    }

    action("driver_trip_counts") { c ->
        val uid = c.user().uid
        val from = c.body.optString("period").removeSuffix("d").toIntOrNull()?.let { System.currentTimeMillis() - it * 86_400_000L } ?: 0L
        val trips = reqs.values.filter { it.optString("status") == "done" && it.optString("driverUid") == uid && it.optLong("closedAt") >= from }
        JSONObject().put("months", JSONArray(trips.groupBy { month(it.optLong("closedAt")) }.toSortedMap()
            .map { (m, l) -> JSONObject().put("month", m).put("trips", l.size) }))
    }

    // ── Scheduled trips ──
    /** Runs whose time has come: on an accepted booking each starts as a call its car has taken (by the driver named,
     *  at the agreed fare); on a booking never accepted it did not happen. */
    fun startRuns(s: JSONObject) {
        val now = System.currentTimeMillis()
        objs(s.optJSONArray("runs")).filter { it.optString("status") == "waiting" && it.optLong("at") <= now }.forEach { run ->
            val car = cars[s.optString("ambulanceId")]
            if (s.optString("status") != "accepted" || car == null) { run.put("status", "missed"); return@forEach }
            val r = JSONObject().put("id", state.newId()).put("uid", s.optString("uid")).put("status", "open").put("createdAt", now)
                .put("expiresAt", now + CALL_MINUTES * 60_000L).put("patientName", s.optString("patientName")).put("schedId", s.getString("id"))
            listOf("district", "upazilaId", "pickup", "phone", "dest", "oxygen", "note", "lat", "lng").filter(s::has).forEach { r.put(it, s.get(it)) }
            reqs[r.getString("id")] = r
            assign(r, car, s.optInt("fare"), s.optString("driverUid").takeIf { !s.isNull("driverUid") && it.isNotBlank() })
            run.put("status", "started").put("requestId", r.getString("id"))
        }
    }
    // Before each call, as a backend's timer would, the runs whose time has come start.
    sweeps += { scheds.values.forEach(::startRuns) }
    fun schedJson(s: JSONObject, patient: Boolean): JSONObject {
        val o = JSONObject(s.toString())
        o.put("destLabel", destLabel(s.optJSONObject("dest"))).put("carName", cars[s.optString("ambulanceId")]?.optString("name") ?: "")
            .put("carPhone", cars[s.optString("ambulanceId")]?.optString("phone") ?: "")
        if (!patient && s.optString("status") !in setOf("accepted", "done")) listOf("patientName", "phone", "pickup", "note", "lat", "lng").forEach(o::remove)
        return o
    }
    fun sched(c: Call): JSONObject = scheds[c.str("id")] ?: notFound()
    fun carSide(c: Call, s: JSONObject, owner: Boolean = false) = carOf(c, s.optString("ambulanceId"), driving = !owner)
    fun patientSide(c: Call, s: JSONObject) {
        if (s.optString("uid") != c.user().uid) throw Err(403, "not_owner", "This is not your booking", "এটি আপনার বুকিং নয়")
    }

    action("amb_sched_create") { c ->
        val user = c.user()
        val b = c.body
        val car = cars[c.str("ambulanceId")]?.takeIf { it.optString("status") == "approved" } ?: notFound()
        val at = b.optLong("at")
        if (at <= System.currentTimeMillis()) throw Err(400, "bad_time", "Choose a time ahead", "সামনের সময় বেছে নিন")
        val times = if (b.optBoolean("repeatWeekly")) b.optInt("times", 1).coerceIn(1, 12) else 1
        val s = JSONObject().put("id", state.newId()).put("uid", user.uid).put("ambulanceId", car.getString("id"))
            .put("status", "requested").put("at", at).put("times", times).put("createdAt", System.currentTimeMillis())
            .put("patientName", user.profile.optString("name"))
            .put("runs", JSONArray((0 until times).map { JSONObject().put("seq", it + 1).put("at", at + it * 7 * 86_400_000L).put("status", "waiting") }))
        listOf("district", "upazilaId", "pickup", "phone", "dest", "repeatWeekly", "oxygen", "note", "lat", "lng")
            .filter { b.has(it) && !b.isNull(it) }.forEach { s.put(it, b.get(it)) }
        scheds[s.getString("id")] = s
        state.notice(car.optString("ownerUid"), "A trip was booked ahead", "আগাম ট্রিপের অনুরোধ এসেছে",
            JSONObject().put("type", "amb_sched").put("id", s.getString("id")))
        JSONObject().put("item", schedJson(s, true))
    }

    action("amb_sched_quote") { c ->
        val s = sched(c)
        carSide(c, s, owner = true)
        if (s.optString("status") !in setOf("requested", "quoted")) cannot()
        val fare = c.body.optInt("fare")
        if (fare < 100) throw Err(400, "bad_fare", "Write a fare of at least ৳100", "অন্তত ৳১০০ ভাড়া লিখুন")
        s.put("status", "quoted").put("fare", fare)
        state.notice(s.getString("uid"), "The ambulance said its fare", "অ্যাম্বুলেন্স ভাড়া জানিয়েছে", JSONObject().put("type", "amb_sched").put("id", s.getString("id")))
        JSONObject().put("item", schedJson(s, false))
    }

    action("amb_sched_answer") { c ->
        val s = sched(c)
        patientSide(c, s)
        if (s.optString("status") != "quoted") cannot()
        if (c.body.optBoolean("accept")) {
            if (c.body.has("fare") && c.body.optInt("fare") != s.optInt("fare")) throw Err(409, "fare_changed", "The fare was changed", "ভাড়া বদলেছে")
            s.put("status", "accepted")
        } else s.put("status", "declined").put("cancelledBy", "patient")
        JSONObject().put("ok", true)
    }

    action("amb_sched_assign") { c ->
        val s = sched(c)
        val car = carSide(c, s, owner = true)
        if (s.optString("status") != "accepted") cannot()
        val who = c.body.optString("driverUid").takeIf { it.isNotBlank() && !c.body.isNull("driverUid") }
        if (who != null && !drives(who, car)) throw Err(400, "not_driver", "This person doesn't drive this car", "ইনি এই গাড়ি চালান না")
        s.put("driverUid", who ?: JSONObject.NULL).put("driverName", who?.let { state.users[it]?.profile?.optString("name") } ?: JSONObject.NULL)
        JSONObject().put("ok", true)
    }

    action("amb_sched_cancel") { c ->
        val s = sched(c)
        val byPatient = s.optString("uid") == c.user().uid
        if (!byPatient) carSide(c, s, owner = true)
        if (!s.optString("status").let { it == "requested" || it == "quoted" || it == "accepted" }) cannot()
        val runs = s.getJSONArray("runs")
        val seq = c.body.intOrNull("seq")
        (0 until runs.length()).map(runs::getJSONObject).filter { (seq == null || it.optInt("seq") == seq) && it.optString("status") == "waiting" }
            .forEach { it.put("status", "cancelled") }
        if (seq == null || (0 until runs.length()).none { runs.getJSONObject(it).optString("status") == "waiting" }) {
            s.put("status", "cancelled").put("cancelledBy", if (byPatient) "patient" else "owner")
        }
        JSONObject().put("ok", true)
    }

    action("amb_sched_decline") { c ->
        val s = sched(c)
        carSide(c, s, owner = true)
        if (s.optString("status") !in setOf("requested", "quoted")) cannot()
        s.put("status", "declined").put("cancelledBy", "owner")
        JSONObject().put("ok", true)
    }

    action("amb_sched_list") { c ->
        val uid = c.user().uid
        val mine = myCars(uid).filter { c.body.optString("ambulanceId").ifBlank { it.getString("id") } == it.getString("id") }
        val items = scheds.values.filter { s ->
            val car = mine.firstOrNull { it.getString("id") == s.optString("ambulanceId") } ?: return@filter false
            owns(uid, car) || s.optString("driverUid") == uid || (s.optString("status") == "accepted" && s.isNull("driverUid"))
        }
        JSONObject().put("items", JSONArray(items.map { schedJson(it, false) }))
    }

    action("amb_sched_mine") { c ->
        val uid = c.user().uid
        JSONObject().put("items", JSONArray(scheds.values.filter { it.optString("uid") == uid }.map { schedJson(it, true) }))
    }

    // ── Expenses ──
    action("amb_expense_add") { c ->
        val car = carOf(c, c.str("carId"), driving = false)
        val kind = c.str("kind")
        val amount = c.body.optDouble("amount", 0.0)
        if (amount <= 0) throw Err(400, "bad_amount", "Write an amount", "টাকার অঙ্ক লিখুন")
        val opKey = c.body.optString("opKey")
        expenses.values.firstOrNull { opKey.isNotBlank() && it.optString("opKey") == opKey }?.let { return@action JSONObject().put("id", it.getString("id")) }
        val day = c.body.optString("day").ifBlank { java.text.SimpleDateFormat("yyyy-MM-dd").apply { timeZone = DHAKA }.format(java.util.Date()) }
        val e = JSONObject().put("id", state.newId()).put("carId", car.getString("id")).put("kind", kind).put("amount", amount)
            .put("day", day).put("note", c.body.optString("note")).put("opKey", opKey).put("ownerUid", c.user().uid)
        expenses[e.getString("id")] = e
        JSONObject().put("id", e.getString("id"))
    }

    action("amb_expense_delete") { c ->
        val e = expenses[c.str("id")] ?: notFound()
        if (e.optString("ownerUid") != c.user().uid) throw Err(403, "not_yours", "This is not yours", "এটি আপনার নয়")
        expenses.remove(e.getString("id"))
        JSONObject().put("ok", true)
    }

    action("amb_expense_list") { c ->
        val uid = c.user().uid
        val from = c.body.optString("from")
        val to = c.body.optString("to")
        val rows = expenses.values.filter { it.optString("ownerUid") == uid && it.optString("day") in from..to &&
            (!c.body.has("carId") || it.optString("carId") == c.body.optString("carId")) }.sortedByDescending { it.optString("day") }
        fun byKind(l: List<JSONObject>) = JSONObject().apply { l.groupBy { it.optString("kind") }.forEach { (k, v) -> put(k, v.sumOf { it.optDouble("amount") }) } }
        JSONObject().put("items", JSONArray(rows.map { JSONObject(it.toString()).put("carName", cars[it.optString("carId")]?.optString("name") ?: "") }))
            .put("more", false).put("total", rows.sumOf { it.optDouble("amount") }).put("byKind", byKind(rows))
            .put("byCar", JSONArray(rows.groupBy { it.optString("carId") }.map { (id, l) ->
                JSONObject().put("carId", id).put("name", cars[id]?.optString("name") ?: "").put("total", l.sumOf { it.optDouble("amount") }).put("byKind", byKind(l))
            }))
    }

    // ── Papers: end dates of registration, fitness and tax token; due within 30 days ──
    action("amb_papers") { c ->
        val uid = c.user().uid
        val now = System.currentTimeMillis()
        val list = myCars(uid).filter { c.body.optString("ambulanceId").ifBlank { it.getString("id") } == it.getString("id") }.map { car ->
            val p = car.optJSONObject("papers") ?: JSONObject()
            val o = JSONObject(p.toString()).put("ambulanceId", car.getString("id"))
            o.put("due", JSONArray(listOf("reg", "fitness", "tax").filter { p.has(it) }.mapNotNull { d ->
                val days = Math.floorDiv(p.getLong(d) - now, 86_400_000L).toInt()
                if (days <= 30) JSONObject().put("doc", d).put("days", days) else null
            }))
        }
        JSONObject().put("items", JSONArray(list))
    }

    action("amb_papers_set") { c ->
        val car = carOf(c, c.str("ambulanceId"), driving = false)
        val p = JSONObject()
        listOf("reg", "fitness", "tax").forEach { d -> if (c.body.has(d) && !c.body.isNull(d)) p.put(d, c.body.getLong(d)) }
        car.put("papers", p)
        JSONObject().put("ok", true)
    }

    // ── Live location ──
    /** [uid]'s consent as the app reads it: their own switch, their role, and (for a driver) the owner's switch. */
    fun consent(uid: String): JSONObject {
        val owned = cars.values.filter { owns(uid, it) }
        val driven = cars.values.filter { drives(uid, it) }
        val role = if (owned.isNotEmpty()) "owner" else if (driven.isNotEmpty()) "driver" else null
        return JSONObject().put("share", share[uid]?.optBoolean("share") ?: false).put("role", role ?: JSONObject.NULL)
            .put("ownerShare", driven.any { share[it.optString("ownerUid")]?.optBoolean("share") == true }).put("every", 180)
    }
    action("amb_location_get") { c -> consent(c.user().uid) }

    action("amb_location_set") { c ->
        val uid = c.user().uid
        share[uid] = JSONObject().put("share", c.body.optBoolean("share"))
        // Turning it off deletes the places this phone sent (the app's LocText.facts).
        if (!c.body.optBoolean("share")) locs.values.removeIf { it.optString("byUid") == uid }
        consent(uid)
    }

    action("location_ping") { c ->
        val uid = c.user().uid
        val car = carOf(c, c.str("ambulanceId"))
        if (share[uid]?.optBoolean("share") != true) throw Err(403, "sharing_off", "Location sharing is off", "লোকেশন শেয়ার বন্ধ")
        val p = c.body.point() ?: throw Err(400, "bad_request", "Missing lat", "lat দেওয়া নেই")
        locs[car.getString("id")] = JSONObject().put("lat", p.first).put("lng", p.second).put("at", System.currentTimeMillis()).put("byUid", uid)
        JSONObject().put("ok", true)
    }

    action("fleet_positions") { c ->
        val uid = c.user().uid
        JSONObject().put("items", JSONArray(cars.values.filter { owns(uid, it) }.map { car ->
            val l = locs[car.getString("id")]
            val state = when {
                activeReqOf(car.getString("id")) != null -> "trip"
                car.optString("status") == "approved" && car.optBoolean("available") -> "free"
                else -> "off"
            }
            JSONObject().put("ambulanceId", car.getString("id")).put("name", car.optString("name")).put("vehicleNo", car.optString("vehicleNo"))
                .put("state", state).put("lat", l?.opt("lat") ?: JSONObject.NULL).put("lng", l?.opt("lng") ?: JSONObject.NULL)
                .put("at", l?.opt("at") ?: JSONObject.NULL)
                .put("byName", l?.optString("byUid")?.let { this.state.users[it]?.profile?.optString("name") } ?: JSONObject.NULL)
        }))
    }

    // ── Driver ratings: the owner sees each driver's average, a driver their own page ──
    action("amb_driver_ratings") { c ->
        val uid = c.user().uid
        val owned = cars.values.filter { owns(uid, it) }.map { it.getString("id") }
        if (owned.isNotEmpty()) {
            val byDriver = ratings.values.filter { it.optString("ambulanceId") in owned }.groupBy { it.optString("driverUid") }
            return@action JSONObject().put("role", "owner").put("items", JSONArray(byDriver.map { (d, l) ->
                JSONObject().put("name", state.users[d]?.profile?.optString("name") ?: JSONObject.NULL).put("self", d == uid)
                    .put("rating", l.map { it.optInt("rating") }.average()).put("ratingCount", l.size)
            }))
        }
        val mine = ratings.values.filter { it.optString("driverUid") == uid }.sortedByDescending { it.optLong("at") }
        if (cars.values.none { drives(uid, it) }) return@action JSONObject().put("role", JSONObject.NULL)
        val offset = c.body.optInt("offset")
        val page = mine.drop(offset).take(20)
        JSONObject().put("role", "driver").put("rating", if (mine.isEmpty()) JSONObject.NULL else mine.map { it.optInt("rating") }.average())
            .put("ratingCount", mine.size)
            .put("stars", JSONObject().apply { (1..5).forEach { s -> put("$s", mine.count { it.optInt("rating") == s }) } })
            .put("items", JSONArray(page.map { JSONObject().put("month", month(it.optLong("at"))).put("rating", it.optInt("rating")).put("comment", it.optString("comment")) }))
            .put("next", if (mine.size > offset + page.size) offset + page.size else JSONObject.NULL)
    }

    // ── Hospitals and map links ──
    action("amb_facilities") { c ->
        c.user()
        val q = c.body.optString("q").trim().lowercase()
        val at = c.body.point()
        val found = FACILITIES.filter { f ->
            if (q.isNotEmpty()) (f[1] as String).lowercase().contains(q) || (f[2] as String).contains(q)
            else f[4] == c.body.optString("district")
        }.let { l -> if (at == null) l else l.sortedBy { dist(at.first, at.second, it[6] as Double, it[7] as Double) } }
        fun row(f: List<Any?>) = JSONArray(f.take(6).map { it ?: JSONObject.NULL })
        JSONObject().put("items", JSONArray(found.map(::row)))
            .put("top", JSONArray(found.filter { it[3] == "govt_mch" || it[3] == "govt_specialized" }.take(3).map(::row)))
    }

    // Follows a short maps link's redirects and reads the point from where it lands.
    action("maps_link_resolve") { c ->
        c.user()
        var url = c.str("url")
        if (!Regex("^https?://(maps\\.app\\.goo\\.gl|goo\\.gl)/").containsMatchIn(url)) throw Err(400, "bad_link", "Not a maps link", "ম্যাপের লিংক নয়")
        val point = Regex("(?:@|q=|ll=|!3d)(-?\\d{1,3}\\.\\d+)(?:,|%2C|!4d)(-?\\d{1,3}\\.\\d+)")
        repeat(6) {
            point.find(url)?.let { m -> return@action JSONObject().put("lat", m.groupValues[1].toDouble()).put("lng", m.groupValues[2].toDouble()) }
            val next = try {
                (URL(url).openConnection() as HttpURLConnection).run {
                    instanceFollowRedirects = false; connectTimeout = 5000; readTimeout = 5000
                    getHeaderField("Location").also { disconnect() }
                }
            } catch (e: java.io.IOException) { null } ?: throw Err(502, "link_unresolved", "Couldn't open the link", "লিংকটি খোলা গেল না")
            url = URL(URL(url), next).toString()
        }
        throw Err(422, "no_point", "The link has no place", "লিংকে কোনো জায়গা নেই")
    }
}
