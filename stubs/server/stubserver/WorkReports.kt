/*
 * The reports of "My Work" on the stub server (stubs/server, a stand-in for the app's backend): what
 * work/report posts (ReportScreen through ReportApi: *_accounts, biz_phone_log, biz_counters,
 * accounts_export_csv; HomeLog: home_callers, home_served; StaffReports: staff_my_day, staff_shifts),
 * pharmacy/PharmacyReports (pharmacy_counts) and work/info's ReviewsApi (home_served,
 * ambulance_complaints). Nothing else is written here: every figure is counted over the asked period
 * (ReportPeriod: a preset today, 7d, 30d or month, or custom from/to days) from the rows other parts
 * keep: "invoices" and "payRequests" (Money.kt); "ambulances" with their "calls" counter, "ambreqs",
 * "ambexpenses" and "ambratings" (Ambulances.kt); "providers", "appointments", "walkins" and
 * "hospitals" (Appointments.kt, Doctors.kt); home care's "homeCalls" {uid, proUid, at, times},
 * "homeRatings" {uid, proUid, rating, comment, fee, served, at} (Doctors.kt); "rxlaborders" (Prescriptions.kt,
 * Labs.kt); "rxorders" {pharmacyId, mode, status, createdAt, takenAt (stamped by PharmacyActions.kt's
 * rx_order_update when the shop takes it)}, "rxphotos" and "medFinds" (PharmacyActions.kt); "calls"
 * (Talk.kt); "staff" seats; a doctor's assistants, Prescriptions.kt's "rxteam" {doctorUid, email, name,
 * status}; a listing's "calls" and "views", and "bizCalls" {bizId, uid, at}, the calls to a listing that called() below
 * keeps for the listings' own call actions.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private const val DAY = 86_400_000L
private const val DHAKA = 6 * 3_600_000L
private const val PAGE = 20
private val UTC = TimeZone.getTimeZone("UTC")

/** Midnight (UTC) of the Dhaka day holding [t], as the app's day values are. */
private fun dayOf(t: Long) = Math.floorDiv(t + DHAKA, DAY) * DAY
private fun ymd(day: Long) = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = UTC }.format(Date(day))
private fun month(t: Long) = ymd(dayOf(t)).take(7)
private fun hour(t: Long) = (Math.floorMod(t + DHAKA, DAY) / 3_600_000L).toInt()

/** [from, to) of a report: the custom days (yyyyMMdd) when both are given, else the preset (30d by default). */
private fun span(b: JSONObject): Pair<Long, Long> {
    val now = System.currentTimeMillis()
    if (b.has("from") && b.has("to")) {
        val fmt = SimpleDateFormat("yyyyMMdd", Locale.US).apply { timeZone = UTC }
        return fmt.parse(b.optString("from"))!!.time - DHAKA to fmt.parse(b.optString("to"))!!.time + DAY - DHAKA
    }
    val today = dayOf(now)
    val first = when (val p = b.optString("period")) {
        "today" -> today
        "month" -> Calendar.getInstance(UTC).apply { timeInMillis = today; set(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
        else -> today - ((p.removeSuffix("d").toIntOrNull() ?: 30) - 1) * DAY
    }
    return first - DHAKA to now + 1
}

/** One row a day of the period: {day} and what [fill] puts for that day (its Dhaka midnight label). */
private fun daily(b: JSONObject, fill: (Long, JSONObject) -> Unit): JSONArray {
    val (from, to) = span(b)
    val out = JSONArray()
    var d = dayOf(from)
    while (d - DHAKA < to) {
        out.put(JSONObject().put("day", ymd(d)).also { fill(d, it) })
        d += DAY
    }
    return out
}

private fun byHour(times: List<Long>) = JSONArray((0 until 24).map { h -> times.count { hour(it) == h } })
private fun avgOrNull(list: List<Number>): Any = if (list.isEmpty()) JSONObject.NULL else list.map { it.toDouble() }.average()
private fun live(list: List<JSONObject>) = list.filter { it.optString("status") != "void" }
private fun receipts(list: List<JSONObject>) = live(list).let { l ->
    JSONObject().put("n", l.size).put("total", l.sumOf { it.optDouble("total") - advanceIn(it) })
        .put("received", l.sumOf { it.optDouble("paid") - advanceIn(it) }).put("due", l.sumOf { it.optDouble("due") })
}

/** A call to a listing [row] by [uid]: its "calls" counter, and who called when ("bizCalls"), which biz_phone_log counts. */
internal fun StubServer.called(row: JSONObject, uid: String?) {
    row.put("calls", row.optInt("calls") + 1)
    state.table("bizCalls")[state.newId()] = JSONObject().put("bizId", row.optString("id")).put("uid", uid.orEmpty()).put("at", System.currentTimeMillis())
}

internal fun StubServer.workReports() {
    val invoices = state.table("invoices")
    val cars = state.table("ambulances")
    val reqs = state.table("ambreqs")
    val appts = state.table("appointments")
    val walkins = state.table("walkins")
    val homeCalls = state.table("homeCalls")
    val homeRatings = state.table("homeRatings")
    val labOrders = state.table("rxlaborders")
    val talks = state.table("calls")

    fun notFound(): Nothing = throw Err(404, "not_found", "Not found", "পাওয়া যায়নি")
    fun inSpan(t: Long, b: JSONObject) = span(b).let { (from, to) -> t in from until to }

    /** The period's bills of one business kind, by the given person when [by] is set. */
    fun bills(kind: String, bizIds: Set<String>, b: JSONObject, by: String? = null) = invoices.values.filter {
        it.optString("kind") == kind && it.optString("bizId") in bizIds && inSpan(it.optLong("issuedAt"), b) &&
            (by == null || it.optString("issuedBy") == by)
    }
    fun row(kind: String, id: String) = state.table(bizTable(kind))[id]

    /** The lab a report is of: shopId, else the caller's own or the one they are seated at. */
    fun labOf(c: Call): String {
        val uid = c.user().uid
        val id = c.body.optString("shopId").ifBlank { null } ?: mine("labs", uid).firstOrNull()?.getString("id")
            ?: state.table("staff").values.firstOrNull { it.optString("kind") == "lab" && it.optString("uid") == uid && it.optString("status") == "active" }
                ?.optString("bizId") ?: notFound()
        mayRun(c, "lab", id)
        return id
    }
    /** The cars an ambulance report covers: the caller's own, else those they drive. */
    fun carsOf(uid: String) = mine("ambulances", uid).ifEmpty { cars.values.filter { seated(uid, "ambulance", it.getString("id")) } }
    fun doctorOf(c: Call) = c.body.optString("doctorUid").ifBlank { c.user().uid }.also { mayRun(c, "chamber", it) }

    /** The invoices behind an accounts report: the area's kind and its businesses. */
    fun areaBills(c: Call, area: String): List<JSONObject> = when (area) {
        "lab" -> bills("lab", setOf(labOf(c)), c.body)
        "chamber" -> bills("chamber", setOf(doctorOf(c)), c.body)
        "home" -> bills("home", setOf(c.user().uid), c.body)
        "ambulance" -> bills("ambulance", carsOf(c.user().uid).map { it.getString("id") }.toSet() + c.user().uid, c.body)
        else -> throw Err(400, "bad_area", "Unknown report", "অজানা রিপোর্ট")
    }
    fun paidOn(list: List<JSONObject>, day: Long) = live(list).filter { dayOf(it.optLong("issuedAt")) == day }.sumOf { it.optDouble("paid") - advanceIn(it) }

    // ---- lab: its orders (Labs.kt), bills and listing calls ----
    action("lab_accounts") { c ->
        val lab = labOf(c)
        val orders = labOrders.values.filter { it.optString("labId") == lab && inSpan(it.optLong("createdAt"), c.body) }
        val reported = orders.filter { it.optJSONObject("report") != null }
        fun reportedAt(o: JSONObject) = o.getJSONObject("report").optLong("reportedAt")
        val waits = reported.filter { it.optLong("receivedAt") > 0 }.map { (reportedAt(it) - it.optLong("receivedAt")) / 60_000 }
        JSONObject().put("totals", JSONObject().put("requests", orders.size)
            .put("fromApp", orders.count { it.optString("source") != "counter" }).put("atCounter", orders.count { it.optString("source") == "counter" })
            .put("home", orders.count { it.optJSONObject("home") != null }).put("reports", reported.size)
            .put("cancelled", orders.count { it.optString("status") == "cancelled" }).put("calls", row("lab", lab)?.optInt("calls") ?: 0)
            .put("avgReportMin", avgOrNull(waits)).put("late", reported.count { it.optLong("reportDueAt") in 1 until reportedAt(it) }))
            .put("receipts", receipts(areaBills(c, "lab")))
            .put("daily", daily(c.body) { d, o -> o.put("requests", orders.count { dayOf(it.optLong("createdAt")) == d }) })
            .put("tests", JSONArray(orders.flatMap { o ->
                val t = o.optJSONArray("tests") ?: JSONArray()
                (0 until t.length()).map { t.optJSONObject(it)?.optString("name") ?: t.optString(it) }
            }.filter { it.isNotBlank() }.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }
                .map { JSONObject().put("name", it.key).put("n", it.value) }))
            .put("byHour", byHour(orders.map { it.optLong("createdAt") }))
    }

    // ---- chamber: appointments and walk-ins (Appointments.kt), fees, calls and assistants ----
    action("chamber_accounts") { c ->
        val me = doctorOf(c)
        fun inDays(r: JSONObject) = inSpan(r.optLong("date") - DHAKA, c.body)
        fun seen(r: JSONObject) = r.optString("state") == "done" || r.optString("status") == "completed"
        val all = appts.values.filter { it.optString("providerUid") == me }
        val mine = all.filter(::inDays)
        val walkedIn = walkins.values.filter { it.optString("providerUid") == me && inDays(it) && seen(it) }
        val seenRows = mine.filter(::seen) + walkedIn
        // Came again: the fee taken as a return visit, or a patient already seen here on an earlier day.
        val again = seenRows.count { r ->
            r.optString("feeKind") == "again" || (r.optString("uid").isNotBlank() &&
                all.any { it.optString("uid") == r.optString("uid") && seen(it) && it.optLong("date") < r.optLong("date") })
        }
        val booked = all.filter { inSpan(it.optLong("createdAt"), c.body) }
        val chambers = objs(state.table("providers")[me]?.optJSONArray("chambers"))
        val list = areaBills(c, "chamber")
        val paid = mine.filter { it.optString("payState") == "paid" }
        val calls = talks.values.filter {
            (it.optString("callee") == me || it.optString("caller") == me) && it.optString("ctx") in setOf("appointment", "chamber") &&
                inSpan(it.optLong("startedAt"), c.body)
        }
        fun talk(l: List<JSONObject>) = JSONObject().put("n", l.size).put("answered", l.count { it.optLong("answeredAt") > 0 })
            .put("minutes", l.filter { it.optLong("answeredAt") > 0 }.sumOf { (it.optLong("endedAt", it.optLong("answeredAt")) - it.optLong("answeredAt")).coerceAtLeast(0) } / 60_000)
        val seats = state.table("rxteam").values.filter { it.optString("doctorUid") == me }
        JSONObject().put("totals", JSONObject().put("seen", seenRows.size).put("newPatients", seenRows.size - again).put("returning", again)
            .put("walkIns", walkedIn.size).put("seenOnline", seenRows.count { it.optBoolean("online") })
            .put("avgWaitMin", JSONObject.NULL).put("noShow", mine.count { it.optString("status") == "no_show" || it.optString("state") == "no_show" }))
            .put("bookings", JSONObject().put("received", booked.size)
                .put("confirmed", booked.count { it.optString("status") in setOf("confirmed", "completed", "no_show") })
                .put("pending", booked.count { it.optString("status") == "pending" }).put("declined", booked.count { it.optString("status") == "declined" })
                .put("cancelled", booked.count { it.optString("status") == "cancelled" }))
            .put("money", JSONObject().put("receipts", receipts(list)).put("online", JSONObject().put("refunded", 0.0)
                .put("collected", paid.sumOf { a -> num(a, "fee") ?: chambers.getOrNull(a.optInt("chamberIndex"))?.optString("fee")?.toDoubleOrNull() ?: 0.0 })))
            .put("daily", daily(c.body) { d, o ->
                o.put("seen", seenRows.count { it.optLong("date") == d }).put("bookings", booked.count { dayOf(it.optLong("createdAt")) == d })
                    .put("received", paidOn(list, d)).put("calls", calls.count { dayOf(it.optLong("startedAt")) == d })
            })
            .put("chambers", JSONArray(chambers.map { ch ->
                val h = state.table("hospitals")[ch.optString("hospitalId")]
                JSONObject().put("name", ch.optString("placeName").ifBlank { h?.optString("nameEn") ?: ch.optString("hospitalName") })
                    .put("nameBn", h?.optString("nameBn").orEmpty()).put("seen", seenRows.count { it.optString("chamberKey") == chamberKey(ch) })
            }))
            .put("calls", JSONObject().put("audio", talk(calls.filter { !it.optBoolean("video") })).put("video", talk(calls.filter { it.optBoolean("video") })))
            .put("assistants", JSONArray(seats.map { s ->
                val uid = state.userByEmail(s.optString("email"))?.uid.orEmpty()
                JSONObject().put("name", s.optString("name")).put("current", s.optString("status") == "active")
                    .put("called", calls.count { it.optString("caller") == uid })
                    .put("fees", live(list).filter { it.optString("issuedBy") == uid }.sumOf { it.optDouble("total") }.toInt())
            }))
    }

    // ---- ambulance: the owner's cars, their calls and trips (Ambulances.kt), expenses and fares ----
    action("ambulance_accounts") { c ->
        val uid = c.user().uid
        val fleet = carsOf(uid)
        val owner = fleet.any { it.optString("ownerUid") == uid }
        val (from, to) = span(c.body)
        val trips = reqs.values.filter { it.optString("status") == "done" && it.optLong("closedAt") in from until to }
        fun fare(r: JSONObject) = invoices[r.optString("invoiceId")]?.optDouble("total") ?: r.optDouble("agreedFare", 0.0)
        val spent = state.table("ambexpenses").values.filter { it.optString("day") in ymd(dayOf(from))..ymd(dayOf(to - 1)) }
        // A call reached a car that took it, offered a fare, turned it down or was phoned about it.
        fun reached(r: JSONObject, id: String) = r.optString("ambulanceId") == id || r.optJSONObject("quotes")?.has(id) == true ||
            listOf("declined", "called").any { k -> r.optJSONArray(k)?.let { a -> (0 until a.length()).any { a.optString(it) == id } } == true }
        val cars = fleet.map { car ->
            val id = car.getString("id")
            val asked = reqs.values.filter { inSpan(it.optLong("createdAt"), c.body) && reached(it, id) }
            val answered = asked.count { it.optString("ambulanceId") == id || it.optJSONObject("quotes")?.has(id) == true }
            val fares = trips.filter { it.optString("ambulanceId") == id }.let { t -> t.size to t.sumOf(::fare) }
            JSONObject().put("id", id).put("name", car.optString("name")).put("vehicleNo", car.optString("vehicleNo"))
                .put("calls", asked.size).put("answered", answered).put("missed", asked.size - answered)
                .put("trips", fares.first).put("fare", fares.second).put("lastAutoOffAt", JSONObject.NULL).apply {
                    if (owner) spent.filter { it.optString("carId") == id }.sumOf { it.optDouble("amount") }
                        .let { put("expenses", it).put("profit", fares.second - it) }
                }
        }
        val ids = fleet.map { it.getString("id") }.toSet()
        val mineTrips = trips.filter { it.optString("ambulanceId") in ids }
        val totals = JSONObject()
        listOf("calls", "answered", "missed", "trips", "fare", "expenses", "profit").forEach { k ->
            if (cars.any { it.has(k) }) totals.put(k, cars.sumOf { it.optDouble(k, 0.0) })
        }
        JSONObject().put("totals", totals).put("cars", JSONArray(cars)).put("receipts", receipts(areaBills(c, "ambulance")))
            .put("daily", daily(c.body) { d, o -> o.put("trips", mineTrips.count { dayOf(it.optLong("closedAt")) == d }) })
            .put("drivers", JSONArray(mineTrips.filter { !it.isNull("driverUid") && it.optString("driverUid").isNotBlank() }
                .groupBy { it.optString("driverUid") }.map { (who, l) ->
                    val bills = l.mapNotNull { invoices[it.optString("invoiceId")] }
                    JSONObject().put("self", who == uid).put("name", l.first().optString("driverName")).put("trips", l.size)
                        .put("fare", l.sumOf(::fare)).put("receipts", bills.size).put("receiptTotal", bills.sumOf { it.optDouble("total") })
                }))
            .put("noDriver", JSONObject().put("trips", mineTrips.count { it.isNull("driverUid") || it.optString("driverUid").isBlank() }))
    }

    // ---- home care: who called (home_contact), who said they were served (home_rate), bills and online pay ----
    fun callTimes(r: JSONObject) = r.optJSONArray("times")?.let { a -> (0 until a.length()).map { a.optLong(it) } } ?: listOf(r.optLong("at"))
    /** The period's callers of [me], the latest first: {uid, name, firstAt, lastAt, calls, new}. */
    fun callers(me: String, from: Long, to: Long) = homeCalls.values.filter { it.optString("proUid") == me }.mapNotNull { r ->
        val all = callTimes(r)
        val here = all.filter { it in from until to }.ifEmpty { return@mapNotNull null }
        JSONObject().put("uid", r.optString("uid")).put("name", state.users[r.optString("uid")]?.profile?.optString("name").orEmpty())
            .put("firstAt", here.min()).put("lastAt", here.max()).put("calls", here.size).put("new", all.min() >= from)
    }.sortedByDescending { it.optLong("lastAt") }
    fun callersPage(me: String, from: Long, to: Long, offset: Int): JSONObject {
        val all = callers(me, from, to)
        val page = all.drop(offset).take(PAGE)
        return JSONObject().put("items", JSONArray(page.map { JSONObject(it.toString()).apply { remove("uid"); remove("new") } }))
            .put("next", if (offset + page.size < all.size) "${offset + page.size}:$from:$to" else JSONObject.NULL)
    }
    fun homeLog(c: Call): JSONObject {
        val me = c.user().uid
        val (from, to) = span(c.body)
        val people = callers(me, from, to)
        val times = homeCalls.values.filter { it.optString("proUid") == me }.flatMap(::callTimes).filter { it in from until to }
        val said = homeRatings.values.filter { it.optString("proUid") == me && it.optLong("at") in from until to }
        val list = areaBills(c, "home")
        val online = state.table("payRequests").values.filter {
            it.optString("kind") == "home" && it.optString("bizId") == me && it.optString("status") in setOf("confirmed", "refund_claimed", "refunded") &&
                it.optLong("confirmedAt") in from until to
        }
        val newOnes = people.count { it.optBoolean("new") }
        return callersPage(me, from, to, 0)
            .put("totals", JSONObject().put("calls", times.size).put("callers", people.size).put("newCallers", newOnes)
                .put("repeatCallers", people.size - newOnes).put("served", said.count { it.optBoolean("served") }).put("fees", said.sumOf { num(it, "fee") ?: 0.0 }))
            .put("rating", JSONObject().put("avg", avgOrNull(said.map { it.optInt("rating") })))
            .put("byHour", byHour(times))
            .put("money", JSONObject().put("receipts", receipts(list)).put("online", JSONObject()
                .put("collected", online.sumOf { it.optDouble("amount") })
                .put("refunded", online.flatMap { objs(it.optJSONArray("refunds")) }.filter { it.optString("state") != "not_received" }.sumOf { it.optDouble("amount") })))
            .put("daily", daily(c.body) { d, o ->
                o.put("calls", times.count { dayOf(it) == d }).put("served", said.count { it.optBoolean("served") && dayOf(it.optLong("at")) == d })
                    .put("received", paidOn(list, d)).put("online", online.filter { dayOf(it.optLong("confirmedAt")) == d }.sumOf { it.optDouble("amount") })
            })
    }
    action("home_accounts") { c -> homeLog(c) }

    // The next page of the callers list; the cursor carries the offset and the period.
    action("home_callers") { c ->
        val cursor = c.body.optString("next").split(':').mapNotNull { it.toLongOrNull() }
        val (from, to) = if (cursor.size == 3) cursor[1] to cursor[2] else span(c.body)
        callersPage(c.user().uid, from, to, cursor.firstOrNull()?.toInt() ?: 0)
    }

    // "I got the service" by month, and the ratings with their comments ten at a time.
    action("home_served") { c ->
        val said = homeRatings.values.filter { it.optString("proUid") == c.user().uid }.sortedByDescending { it.optLong("at") }
        val offset = c.body.optInt("offset")
        val page = said.drop(offset).take(10)
        JSONObject().put("months", JSONArray(said.groupBy { month(it.optLong("at")) }.map { (m, l) -> JSONObject().put("month", m).put("served", l.count { it.optBoolean("served") }) }))
            .put("items", JSONArray(page.map {
                JSONObject().put("month", month(it.optLong("at"))).put("rating", it.optInt("rating")).put("comment", it.optString("comment"))
                    .put("reply", JSONObject.NULL)
            }))
            .put("next", if (offset + page.size < said.size) offset + page.size else JSONObject.NULL)
    }

    action("biz_phone_log") { c ->
        val kind = c.str("kind")
        if (kind == "homecare") return@action homeLog(c)
        val id = c.body.optString("bizId").ifBlank { c.body.optString("id") }
        // An ambulance owner's log without a car is the whole fleet's.
        val rows = if (kind == "ambulance" && id.isBlank()) carsOf(c.user().uid) else listOfNotNull(row(kind, id.ifBlank { c.user().uid }))
        // The period's calls (bizCalls, kept by called()); a caller is new when their first call falls in it.
        val ids = rows.map { it.optString("id") }.toSet()
        val (from, to) = span(c.body)
        val all = state.table("bizCalls").values.filter { it.optString("bizId") in ids }
        val here = all.filter { it.optLong("at") in from until to }
        val people = here.map { it.optString("uid") }.distinct()
        val newOnes = people.count { p -> all.filter { it.optString("uid") == p }.minOf { it.optLong("at") } >= from }
        JSONObject().put("calls", here.size).put("callers", people.size).put("newCallers", newOnes).put("repeatCallers", people.size - newOnes)
            .put("period", c.body.optString("period").ifBlank { "30d" })
    }

    action("biz_counters") { c ->
        val r = row(c.str("kind"), c.body.optString("bizId").ifBlank { c.user().uid })
        JSONObject().put("views", r?.optInt("views") ?: 0).put("calls", r?.optInt("calls") ?: 0)
    }

    // ---- an accounts report's receipts as CSV (ReportApi.csv) ----
    action("accounts_export_csv") { c ->
        val area = c.str("area")
        val rows = areaBills(c, area).sortedBy { it.optLong("issuedAt") }
        fun cell(s: String) = if (s.any { it == ',' || it == '"' || it == '\n' }) "\"" + s.replace("\"", "\"\"") + "\"" else s
        val csv = buildString {
            append("no,date,customer,total,paid,due,status\n")
            rows.forEach {
                append(listOf(it.optString("no"), ymd(dayOf(it.optLong("issuedAt"))), it.optJSONObject("customer")?.optString("name").orEmpty(),
                    it.optDouble("total").toString(), it.optDouble("paid").toString(), it.optDouble("due").toString(), it.optString("status"))
                    .joinToString(",", transform = ::cell)).append('\n')
            }
        }
        val (from, to) = span(c.body)
        JSONObject().put("csv", csv).put("filename", "accounts-$area-${ymd(dayOf(from))}-${ymd(dayOf(to - 1))}.csv").put("count", rows.size)
    }

    // ---- a pharmacy's order and finder counts: numbers only, never who ----
    action("pharmacy_counts") { c ->
        val shopId = c.str("shopId")
        mayRun(c, "pharmacy", shopId)
        val orders = state.table("rxorders").values.filter { it.optString("pharmacyId") == shopId && inSpan(it.optLong("createdAt"), c.body) }
        val photos = state.table("rxphotos").values.filter { it.optString("pharmacyId") == shopId && inSpan(it.optLong("createdAt"), c.body) }
        val (online, pickup) = orders.partition { it.optString("mode") == "online" }
        fun ledger(l: List<JSONObject>) = JSONObject().put("received", l.size)
            .put("delivered", l.count { it.optString("status") in setOf("delivered", "done") })
            .put("cancelled", l.count { it.optString("status") in setOf("declined", "cancelled") })
            .put("withdrawn", l.count { it.optString("status") == "withdrawn" }).put("expired", l.count { it.optString("status") == "expired" })
            .put("open", l.count { it.optString("status") in setOf("sent", "accepted", "ready", "out") })
        val waits = (orders + photos).filter { it.optLong("takenAt") > 0 }.map { (it.optLong("takenAt") - it.optLong("createdAt")) / 60_000 }
        val finds = state.table("medFinds").values.filter { f ->
            inSpan(f.optLong("createdAt"), c.body) && f.optJSONArray("asked")?.let { a -> (0 until a.length()).any { a.optString(it) == shopId } } == true
        }
        JSONObject().put("orders", JSONObject().put("online", ledger(online + photos).put("photo", photos.size)).put("shop", ledger(pickup)))
            .put("counters", JSONObject()
                .put("accept", JSONObject().put("avgMin", avgOrNull(waits)).put("soon", waits.count { it <= 15 }))
                .put("finds", JSONObject().put("received", finds.size).put("answered", finds.count { it.optJSONObject("answers")?.has(shopId) == true }))
                .put("days", daily(c.body) { d, o -> o.put("finds", finds.count { dayOf(it.optLong("createdAt")) == d }) }))
            .put("daily", daily(c.body) { d, o ->
                o.put("online", (online + photos).count { dayOf(it.optLong("createdAt")) == d }).put("shop", pickup.count { dayOf(it.optLong("createdAt")) == d })
            })
    }

    // ---- an ambulance owner's complaints: low ratings and overcharged fares of their cars ----
    action("ambulance_complaints") { c ->
        val uid = c.user().uid
        val fleet = cars.values.filter { it.optString("ownerUid") == uid }.associateBy { it.getString("id") }
        val want = c.body.optString("ambulanceId").ifBlank { null }
        if (want != null && want !in fleet) throw Err(403, "not_yours", "This ambulance is not yours", "এই অ্যাম্বুলেন্সটি আপনার নয়")
        val bn = c.body.optString("lang") == "bn"
        val items = state.table("ambratings").values.filter {
            it.optString("ambulanceId") in fleet && (want == null || it.optString("ambulanceId") == want) &&
                (it.optBoolean("overcharged") || it.optInt("rating") <= 2)
        }.sortedByDescending { it.optLong("at") }.map {
            val over = if (!it.optBoolean("overcharged")) "" else if (bn) "\"ঠিক করা ভাড়ার বেশি নিয়েছে\"" else "\"Took more than the agreed fare\""
            JSONObject().put("month", month(it.optLong("at"))).put("rating", it.optInt("rating"))
                .put("comment", listOf(over, it.optString("comment")).filter(String::isNotBlank).joinToString(" "))
                .put("ambulanceName", fleet[it.optString("ambulanceId")]?.optString("name").orEmpty()).put("reply", JSONObject.NULL)
        }
        JSONObject().put("items", JSONArray(items)).put("next", JSONObject.NULL)
    }

    // ---- a staff member's own day, and the owner's view of shifts ----
    action("staff_my_day") { c ->
        val kind = c.str("kind"); val shopId = c.str("shopId")
        mayRun(c, kind, shopId)
        val list = bills(kind, setOf(shopId), JSONObject().put("period", "today"), c.user().uid)
        JSONObject().put("kind", kind).put("receipts", live(list).size).put("total", live(list).sumOf { it.optDouble("total") })
            .put("voids", list.size - live(list).size)
    }

    action("staff_shifts") { c ->
        val kind = c.str("kind"); val bizId = c.str("bizId")
        if (!owns(c.user().uid, kind, bizId)) throw Err(403, "owner_only", "Only the owner can do this", "এটি শুধু মালিক করতে পারেন")
        val rows = bills(kind, setOf(bizId), c.body).groupBy { it.optString("issuedBy") to dayOf(it.optLong("issuedAt")) }
        // A shift runs from a person's first bill of a day to their last.
        val shifts = rows.map { (k, l) ->
            val start = l.minOf { it.optLong("issuedAt") }; val end = l.maxOf { it.optLong("issuedAt") }
            JSONObject().put("uid", k.first).put("name", l.first().optString("issuedByName")).put("owner", k.first == c.user().uid)
                .put("start", start).put("end", end).put("minutes", (end - start) / 60_000).put("acts", l.size)
                .put("source", "bills").put("open", false)
        }.sortedByDescending { it.optLong("start") }
        val totals = shifts.groupBy { it.optString("uid") }.map { (_, l) ->
            JSONObject().put("name", l.first().optString("name")).put("owner", l.first().optBoolean("owner"))
                .put("days", l.size).put("minutes", l.sumOf { it.optLong("minutes") }).put("acts", l.sumOf { it.optInt("acts") })
        }
        JSONObject().put("items", JSONArray(shifts)).put("totals", JSONArray(totals)).put("more", false)
    }
}
