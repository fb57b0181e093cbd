/*
 * "My Work" on the stub server (stubs/server, a stand-in for the app's backend): what the work part
 * posts from work/WorkStatusApi, ProviderSwitches, ChamberNoticeApi, AbsenceApi, HubApi,
 * settings/DayRangesApi and NewsApi, and StaffApi's activity and PIN calls.
 * Read from other parts: "pharmacies", "labs" and "ambulances" rows {id, ownerUid, name, status},
 * "banks" rows {id, uid, name, status}, "staff" seats (a chamber's also Prescriptions.kt's "rxteam"
 * {doctorUid, email, status: "active"}), "appointments" {providerUid, chamberIndex, chamberKey, date,
 * status pending|confirmed while live}, "chatThreads", "chatMessages" and "calls" as Talk.kt keeps
 * them, a pharmacy's "reviews" and its "aspects" for pharmacy_ratings.
 * work_today's chamber rows read Appointments.kt's "providers" (chambers), "closedDays" and "hospitals", an
 * approved "badges" row (a doctor before any chamber), a profile's photo and the doctor's "rxteam" (assistants).
 * Written here: "openOverrides" by shopId {open, until}, "chamberDays" by "uid|chamberIndex"
 * {closed, until}, "chamberNotices" by "uid|chamberKey|day" {kinds}, "absenceAnswers" by
 * "uid|chamberKey|date", "dayRanges" {kind, bizId, special, fromDay, toDay, note, open24, openAt,
 * closeAt}, "notifyBiz" by "kind|bizId" {cat: on}, "staffActs" {staffId, kind, bizId, at, action,
 * what} and a seat's "pinSetAt"/"keySalt"/"wrapped". The reports are in WorkReports.kt; the access
 * checks (owns, seated, mayRun) stand at the top here for both files.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject

private const val DAY = 86_400_000L
private const val DHAKA = 6 * 3_600_000L
private const val HUB_PAGE = 20

/** The table of a business [kind]'s rows. */
internal fun bizTable(kind: String) = when (kind) {
    "bloodbank" -> "banks"
    "pharmacy" -> "pharmacies"
    else -> kind + "s"
}

/** Midnight (UTC) of the Dhaka day holding [t], as the app's day values are. */
private fun dayOf(t: Long) = Math.floorDiv(t + DHAKA, DAY) * DAY

internal fun owner(row: JSONObject) = row.optString("ownerUid").ifBlank { row.optString("uid") }
internal fun StubServer.mine(table: String, uid: String) = state.table(table).values.filter { owner(it) == uid }
internal fun StubServer.owns(uid: String, kind: String, bizId: String) = bizId == uid ||
    state.table(bizTable(kind))[bizId]?.let { owner(it) == uid } == true
internal fun StubServer.seated(uid: String, kind: String, bizId: String) = state.table("staff").values.any {
    it.optString("uid") == uid && it.optString("kind") == kind && it.optString("bizId") == bizId &&
        it.optString("status") == "active"
} || kind == "chamber" && state.table("rxteam")["$bizId|${state.users[uid]?.email}"]?.optString("status") == "active"
/** The caller owns [bizId] of [kind] or holds an active seat there; else 403. */
internal fun StubServer.mayRun(c: Call, kind: String, bizId: String) {
    val uid = c.user().uid
    if (!owns(uid, kind, bizId) && !seated(uid, kind, bizId)) {
        throw Err(403, "not_yours", "This is not your business", "এটি আপনার ব্যবসা নয়")
    }
}

internal fun StubServer.work() {
    val overrides = state.table("openOverrides")
    val chamberDays = state.table("chamberDays")
    val notices = state.table("chamberNotices")
    val answers = state.table("absenceAnswers")
    val ranges = state.table("dayRanges")
    val news = state.table("notifyBiz")
    val staff = state.table("staff")
    val acts = state.table("staffActs")

    fun now() = System.currentTimeMillis()
    fun notFound(): Nothing = throw Err(404, "not_found", "Not found", "পাওয়া যায়নি")

    /** The ranges of one business, today's first. */
    fun rangesOf(kind: String, bizId: String, special: Boolean) = ranges.values.filter {
        it.optString("kind") == kind && it.optString("bizId") == bizId && it.optBoolean("special") == special &&
            it.optLong("toDay") >= dayOf(now())
    }.sortedBy { it.optLong("fromDay") }

    /** open / paused / closed / holiday of a shop, from its override, its days off and its hours (Dhaka's time, as the directory reads them). */
    fun shopStatus(kind: String, id: String): Pair<String, Long?> {
        val today = dayOf(now())
        if (rangesOf(kind, id, false).any { it.optLong("fromDay") <= today }) return "holiday" to null
        val hours = if (state.table(bizTable(kind))[id]?.let { openNow(it, now()) } == false) "closed" else "open"
        val o = overrides[id] ?: return hours to null
        if (o.isNull("open") || o.optBoolean("open")) return "open" to null
        val until = o.optLong("until")
        return when {
            until in 1..now() -> hours to null
            until > 0 -> "paused" to until
            else -> "closed" to null
        }
    }

    /** New work waiting, by the card dots of the business's menu (WorkMenus cardDots): a pharmacy's new online and photo
     *  orders, orders to pick up and medicine finds it has not answered; a lab's new orders; the open requests a bank has not answered. */
    fun counts(kind: String, id: String): JSONObject = when (kind) {
        "pharmacy" -> state.table("rxorders").values.filter { it.optString("pharmacyId") == id && it.optString("status") == "sent" }.let { sent ->
            JSONObject().put("new", sent.count { it.optString("mode") == "online" } +
                state.table("rxphotos").values.count { it.optString("pharmacyId") == id && it.optString("status") == "sent" })
                .put("pickup", sent.count { it.optString("mode") != "online" })
                .put("finds", state.table("medFinds").values.count { f -> f.optBoolean("open") && f.optJSONObject("answers")?.has(id) != true &&
                    f.optJSONArray("asked")?.let { a -> (0 until a.length()).any { a.optString(it) == id } } == true })
        }
        "lab" -> JSONObject().put("new", state.table("rxlaborders").values.count { it.optString("labId") == id && it.optString("status") == "sent" })
        else -> JSONObject().put("requestsNear", state.table("requests").values.count {
            it.optString("status") == "open" && !state.table("bankOffers").containsKey(id + "|" + it.getString("id")) })
    }

    fun shopItem(kind: String, row: JSONObject, access: String): JSONObject {
        val (status, until) = shopStatus(kind, row.getString("id"))
        return JSONObject().put("kind", kind).put("id", row.getString("id")).put("name", row.optString("name"))
            .put("listingStatus", row.optString("status").ifBlank { "approved" }).put("role", access)
            .put("status", status).put("pausedUntil", until ?: JSONObject.NULL).put("counts", counts(kind, row.getString("id")))
            .apply { if (kind == "bloodbank") put("stockUpdatedAt", row.optLong("stockUpdatedAt")).put("keepsStock", row.optString("kind") != "org") }
    }

    /** Minutes after midnight of an "HH:mm" time, or null. */
    fun minutes(hhmm: String) = hhmm.split(":").mapNotNull { it.toIntOrNull() }.takeIf { it.size == 2 }?.let { (h, m) -> h * 60 + m }

    /** The chambers of [doctor] (a provider row, or an approved badge before any chamber) as My Work reads
     *  them: today's state of each and, for the doctor, the setup left. */
    fun chamberItem(doctor: String, access: String): JSONObject? {
        val p = state.table("providers")[doctor]
        if (p == null && state.table("badges")[doctor]?.optString("status") != "approved") return null
        val today = dayOf(now())
        val minute = Math.floorMod(now() + DHAKA, DAY) / 60_000
        val weekday = Math.floorMod(today / DAY + 4, 7L).toInt() // 1970-01-01 was a Thursday
        val chambers = objs(p?.optJSONArray("chambers"))
        val rows = chambers.mapIndexed { i, ch ->
            val key = chamberKey(ch)
            val day = chamberDays["$doctor|$i"]
            val until = day?.optLong("until") ?: 0L
            val closed = day?.optBoolean("closed") == true && until == 0L || state.table("closedDays").containsKey("$doctor|$key|$today")
            val paused = day?.optBoolean("closed") == true && until > now()
            val start = minutes(ch.optString("start")) ?: 0
            val status = when {
                closed -> "closed"
                paused -> "paused"
                minute < start -> "later"
                minute >= (minutes(ch.optString("end")) ?: 24 * 60) -> "done"
                else -> "open"
            }
            val place = state.table("hospitals")[ch.optString("hospitalId")]
            JSONObject().put("chamberIndex", i).put("chamberKey", key)
                .put("name", place?.optString("nameEn") ?: ch.optString("placeName").ifBlank { ch.optString("hospitalName") })
                .put("nameBn", place?.optString("nameBn").orEmpty()).put("status", status).put("closedToday", closed)
                .put("sitsToday", (listOf(ch) + objs(ch.optJSONArray("times"))).any { t ->
                    t.optJSONArray("days")?.let { d -> (0 until d.length()).any { d.optInt(it) == weekday } } == true })
                .put("pausedUntil", if (paused) until else JSONObject.NULL).put("opensAt", today - DHAKA + start * 60_000L)
                .put("notices", notices["$doctor|$key|$today"]?.optJSONArray("kinds") ?: JSONArray())
        }
        val some = chambers.isNotEmpty()
        val setup = if (access != "owner") emptyList() else listOf(
            "chamber" to some,
            "fee" to (some && chambers.all { it.optString("fee").isNotBlank() || it.optBoolean("noFee") }),
            "hours" to (some && chambers.all { (it.optJSONArray("days")?.length() ?: 0) > 0 && it.optString("start").isNotBlank() }),
            "photo" to (state.users[doctor]?.profile?.has("photo") == true),
        )
        return JSONObject().put("kind", "chamber").put("id", doctor).put("name", p?.optString("name").orEmpty()).put("role", access)
            .put("chambers", JSONArray(rows))
            .put("setup", JSONArray(setup.map { (k, done) -> JSONObject().put("key", k).put("done", done) }))
            .put("counts", JSONObject().put("requests", state.table("appointments").values.count {
                it.optString("providerUid") == doctor && it.optString("status") == "pending" }))
    }

    action("work_today") { c ->
        val uid = c.user().uid
        val items = JSONArray()
        chamberItem(uid, "owner")?.let(items::put)
        // The chambers the caller assists at, as the doctor's rx team or a chamber seat.
        (state.table("rxteam").values.filter { it.optString("email") == c.user().email && it.optString("status") == "active" }.map { it.optString("doctorUid") } +
            staff.values.filter { it.optString("uid") == uid && it.optString("kind") == "chamber" && it.optString("status") == "active" }.map { it.optString("bizId") })
            .distinct().forEach { d -> chamberItem(d, "assistant")?.let(items::put) }
        mine("pharmacies", uid).forEach { items.put(shopItem("pharmacy", it, "owner")) }
        mine("labs", uid).forEach { items.put(shopItem("lab", it, "owner")) }
        mine("banks", uid).forEach { items.put(shopItem("bloodbank", it, "owner")) }
        val cars = mine("ambulances", uid)
        if (cars.isNotEmpty()) items.put(JSONObject().put("kind", "ambulance").put("id", uid)
            .put("name", "").put("role", "owner").put("vehicles", JSONArray(cars.map {
                JSONObject().put("id", it.getString("id")).put("name", it.optString("name"))
                    .put("listingStatus", it.optString("status").ifBlank { "approved" })
                    .put("available", it.optBoolean("available")).put("onTrip", it.optBoolean("onTrip"))
            })))
        staff.values.filter { it.optString("uid") == uid && it.optString("status") == "active" && !it.optBoolean("owner") }.forEach { s ->
            val kind = s.optString("kind")
            val row = state.table(bizTable(kind))[s.optString("bizId")] ?: return@forEach
            items.put(shopItem(kind, row, "staff").put("staffId", s.getString("id")).put("set", s.optString("set"))
                .put("perms", s.optJSONArray("perms") ?: JSONArray()).put("maxDiscountPct", s.optInt("maxDiscountPct")))
        }
        JSONObject().put("items", items).put("tasks", JSONArray()).put("taskCount", 0)
            .put("roles", JSONArray((0 until items.length()).map { items.getJSONObject(it).getString("kind") }.distinct()))
            .put("failed", JSONArray())
    }

    for (kind in listOf("pharmacy", "lab")) action("${kind}_open_override") { c ->
        val shopId = c.str("shopId")
        mayRun(c, kind, shopId)
        if (c.body.isNull("open") || !c.body.has("open")) overrides.remove(shopId)
        else overrides[shopId] = JSONObject().put("open", c.body.optBoolean("open")).put("until", c.body.optLong("until"))
        JSONObject().put("openNow", shopStatus(kind, shopId).first == "open")
    }

    /** Today's live bookings of one chamber of [doctorUid]. */
    fun bookings(doctorUid: String, match: (JSONObject) -> Boolean) = state.table("appointments").values.filter {
        it.optString("providerUid") == doctorUid && it.optLong("date") == dayOf(now()) &&
            it.optString("status") in setOf("pending", "confirmed") && match(it)
    }

    // The appointments part's closed dates post this action with a chamberKey and a date.
    val closedDate = actions["chamber_day_set"]
    action("chamber_day_set") { c ->
        if (!c.body.has("chamberIndex") && closedDate != null) return@action closedDate(c)
        val doctor = c.body.optString("doctorUid").ifBlank { c.user().uid }
        val index = c.body.optInt("chamberIndex", -1)
        if (index < 0) throw Err(400, "bad_chamber", "Pick a chamber", "চেম্বার বাছুন")
        val closed = c.body.optBoolean("closed")
        val booked = bookings(doctor) { it.optInt("chamberIndex", -1) == index }
        if (closed && !c.body.has("until") && booked.isNotEmpty() && !c.body.optBoolean("cancelBookings")) {
            throw Err(409, "day_has_bookings", "${booked.size} patients have booked this day. Close it and cancel them?",
                "এই দিনে ${booked.size} জন বুক করেছেন। বন্ধ করে বুকিং বাতিল করবেন?")
        }
        if (closed && c.body.optBoolean("cancelBookings")) booked.forEach { it.put("status", "cancelled") }
        chamberDays["$doctor|$index"] = JSONObject().put("closed", closed).put("until", c.body.optLong("until"))
        JSONObject().put("ok", true).put("closedToday", closed && !c.body.has("until"))
            .put("cancelled", if (c.body.optBoolean("cancelBookings")) booked.size else 0)
    }

    action("chamber_notice") { c ->
        val doctor = c.body.optString("doctorUid").ifBlank { c.user().uid }
        val key = c.str("chamberKey")
        val kind = c.str("kind")
        if (kind !in setOf("late30", "late60", "closed")) throw Err(400, "bad_kind", "Unknown notice", "অজানা নোটিশ")
        val booked = bookings(doctor) { it.optString("chamberKey") == key }
        if (kind == "closed" && c.body.optBoolean("cancelBookings")) booked.forEach { it.put("status", "cancelled") }
        booked.forEach { b ->
            b.optString("patientUid").takeIf { it.isNotBlank() }?.let { p ->
                state.notice(p, "A message from your chamber: $kind", "চেম্বারের খবর: $kind",
                    JSONObject().put("type", "chamber_notice").put("kind", kind).put("chamberKey", key))
            }
        }
        val row = notices.getOrPut("$doctor|$key|${dayOf(now())}") { JSONObject().put("kinds", JSONArray()) }
        row.getJSONArray("kinds").put(kind)
        JSONObject().put("sent", booked.size).put("notices", row.getJSONArray("kinds"))
    }

    action("appt_absence_answer") { c ->
        val doctor = c.body.optString("doctorUid").ifBlank { c.user().uid }
        val key = "$doctor|${c.str("chamberKey")}|${c.str("date")}"
        if (key in answers) throw Err(409, "already_answered", "Already answered", "আগেই উত্তর দেওয়া হয়েছে")
        answers[key] = JSONObject().put("at", now()).put("by", c.user().uid)
        JSONObject().put("ok", true)
    }

    action("pharmacy_delivery_set") { c ->
        val p = mine("pharmacies", c.user().uid).firstOrNull() ?: notFound()
        p.put("delivery", c.body.optBoolean("delivery"))
        JSONObject().put("delivery", p.optBoolean("delivery"))
    }

    action("lab_home_collection_set") { c ->
        val l = mine("labs", c.user().uid).firstOrNull() ?: notFound()
        l.put("homeCollection", c.body.optBoolean("homeCollection"))
        JSONObject().put("homeCollection", l.optBoolean("homeCollection"))
    }

    for (special in listOf(false, true)) {
        val what = if (special) "special_hours" else "days_off"
        val max = if (special) 5 else 10
        fun list(kind: String, bizId: String) = JSONObject().put("today", dayOf(now())).put("max", max)
            .put("items", JSONArray(rangesOf(kind, bizId, special).map { r ->
                JSONObject(r.toString()).put("now", r.optLong("fromDay") <= dayOf(now()))
            }))
        action("${what}_list") { c ->
            mayRun(c, c.str("kind"), c.str("bizId"))
            list(c.str("kind"), c.str("bizId"))
        }
        action("${what}_set") { c ->
            val kind = c.str("kind"); val bizId = c.str("bizId")
            mayRun(c, kind, bizId)
            val from = c.body.optLong("fromDay"); val to = c.body.optLong("toDay")
            if (from <= 0 || to < from) throw Err(400, "bad_range", "Pick the first and the last day", "প্রথম আর শেষ দিন বাছুন")
            if ((to - from) / DAY + 1 > (if (special) 90 else 60)) {
                throw Err(400, "too_long", "That is too many days at once", "একবারে এত দিন দেওয়া যায় না")
            }
            val id = c.body.optString("id").ifBlank { null }
            if (id == null && rangesOf(kind, bizId, special).size >= max) {
                throw Err(400, "too_many", "No more can be added", "আর যোগ করা যাবে না")
            }
            val row = id?.let { ranges[it] ?: notFound() } ?: JSONObject().put("id", state.newId())
            row.put("kind", kind).put("bizId", bizId).put("special", special).put("fromDay", from).put("toDay", to)
                .put("note", c.body.optString("note")).put("open24", c.body.optBoolean("open24"))
                .put("openAt", c.body.optString("openAt")).put("closeAt", c.body.optString("closeAt"))
            ranges[row.getString("id")] = row
            list(kind, bizId)
        }
        action("${what}_remove") { c ->
            val kind = c.str("kind"); val bizId = c.str("bizId")
            mayRun(c, kind, bizId)
            val today = dayOf(now())
            // Without an id the range running today ends; a range that has started ends yesterday.
            val hit = c.body.optString("id").ifBlank { null }?.let { listOfNotNull(ranges[it]) }
                ?: rangesOf(kind, bizId, special).filter { it.optLong("fromDay") <= today }
            hit.forEach { r ->
                if (r.optLong("fromDay") < today) r.put("toDay", today - DAY) else ranges.remove(r.getString("id"))
            }
            list(kind, bizId)
        }
    }

    fun cats(kind: String, bizId: String) = news.getOrPut("$kind|$bizId") { JSONObject() }
    action("notify_biz_get") { c ->
        mayRun(c, c.str("kind"), c.str("bizId"))
        JSONObject().put("cats", cats(c.str("kind"), c.str("bizId")))
    }
    action("notify_biz_set") { c ->
        mayRun(c, c.str("kind"), c.str("bizId"))
        val row = cats(c.str("kind"), c.str("bizId"))
        val sent = c.body.optJSONObject("cats") ?: JSONObject()
        sent.keys().forEach { row.put(it, sent.optBoolean(it, true)) }
        JSONObject().put("cats", row)
    }

    action("biz_contact") { c ->
        val uid = c.user().uid
        val ctxs = when (c.str("kind")) {
            "pharmacy" -> setOf("pharmacy", "rx_order"); "lab" -> setOf("lab", "lab_order")
            "ambulance" -> setOf("ambulance"); "bloodbank" -> setOf("bloodbank", "request")
            else -> setOf("appointment", "chamber", "homecare")
        }
        val before = c.body.optLong("before", Long.MAX_VALUE)
        val messages = state.table("chatMessages").values
        val threads = state.table("chatThreads").values.filter { t ->
            t.optString("ctx") in ctxs && t.optJSONArray("uids")?.let { a -> (0 until a.length()).any { a.optString(it) == uid } } == true
        }.mapNotNull { t ->
            val mine = messages.filter { it.optString("threadId") == t.optString("threadId") && !it.optBoolean("unsent") }
            val last = mine.maxByOrNull { it.optLong("at") } ?: return@mapNotNull null
            val a = t.getJSONArray("uids")
            val peer = (0 until a.length()).map { a.optString(it) }.firstOrNull { it != uid }.orEmpty()
            JSONObject().put("type", "thread").put("at", last.optLong("at")).put("threadId", t.optString("threadId"))
                .put("ctx", t.optString("ctx")).put("refId", t.optString("refId"))
                .put("peer", JSONObject().put("uid", peer).put("name", state.users[peer]?.profile?.optString("name").orEmpty()))
                .put("last", JSONObject().put("text", last.optString("text").ifBlank { if (last.has("photo")) "\uD83D\uDCF7" else "\uD83D\uDCCD" })
                    .put("mine", last.optString("from") == uid))
                .put("unread", mine.count { it.optString("from") != uid && it.optLong("readAt") == 0L })
                .put("canSend", !t.optBoolean("closed"))
        }
        val calls = state.table("calls").values.filter {
            it.optString("ctx") in ctxs && (it.optString("callee") == uid || it.optString("caller") == uid)
        }.map { k ->
            val out = k.optString("caller") == uid
            val peer = if (out) k.optString("callee") else k.optString("caller")
            val answered = k.optLong("answeredAt")
            JSONObject().put("type", "call").put("at", k.optLong("startedAt")).put("callId", k.optString("callId"))
                .put("ctx", k.optString("ctx")).put("refId", k.optString("refId")).put("bizId", c.body.optString("bizId"))
                .put("dir", if (out) "out" else "in").put("video", k.optBoolean("video"))
                .put("peer", JSONObject().put("uid", peer).put("name", state.users[peer]?.profile?.optString("name").orEmpty()))
                .put("by", JSONObject().put("name", state.users[k.optString("caller")]?.profile?.optString("name").orEmpty()).put("self", out))
                .put("state", k.optString("state")).put("answeredAt", if (answered > 0) answered else JSONObject.NULL)
                .put("durationSec", if (answered > 0) (k.optLong("endedAt", answered) - answered).coerceAtLeast(0) / 1000 else 0)
        }
        val all = (threads + calls).sortedByDescending { it.optLong("at") }
        val page = all.filter { it.optLong("at") < before }.take(HUB_PAGE)
        val more = all.count { it.optLong("at") < before } > page.size
        JSONObject().put("items", JSONArray(page)).put("next", if (more) page.last().optLong("at") else JSONObject.NULL)
            .put("unread", threads.sumOf { it.optInt("unread") })
            .put("parts", JSONObject().put("threads", true).put("calls", true))
    }

    fun ownSeat(c: Call): JSONObject {
        val s = staff[c.str("staffId")] ?: notFound()
        if (!owns(c.user().uid, s.optString("kind"), s.optString("bizId")) && s.optString("uid") != c.user().uid) notFound()
        return s
    }

    action("staff_activity") { c ->
        val kind = c.str("kind"); val bizId = c.str("bizId")
        if (!owns(c.user().uid, kind, bizId)) throw Err(403, "owner_only", "Only the owner can do this", "এটি শুধু মালিক করতে পারেন")
        val staffId = c.body.optString("staffId").ifBlank { null }
        val rows = acts.values.filter {
            it.optString("kind") == kind && it.optString("bizId") == bizId && (staffId == null || it.optString("staffId") == staffId)
        }.sortedByDescending { it.optLong("at") }
        val from = c.body.optString("before").ifBlank { null }?.let { b -> rows.indexOfFirst { it.optString("id") == b } + 1 } ?: 0
        val page = rows.drop(from).take(30)
        JSONObject().put("items", JSONArray(page.map { a ->
            JSONObject(a.toString()).put("name", staff[a.optString("staffId")]?.optString("name").orEmpty())
        })).put("more", rows.size > from + page.size)
    }

    action("staff_pin_begin") { c ->
        val s = if (c.body.has("staffId")) ownSeat(c) else {
            val kind = c.str("kind"); val bizId = c.str("bizId")
            if (!owns(c.user().uid, kind, bizId)) notFound()
            // The owner's own desk seat.
            staff.values.firstOrNull { it.optString("kind") == kind && it.optString("bizId") == bizId && it.optBoolean("owner") }
                ?: JSONObject().put("id", state.newId()).put("kind", kind).put("bizId", bizId).put("uid", c.user().uid)
                    .put("owner", true).put("status", "active").also { staff[it.getString("id")] = it }
        }
        val salt = state.newId()
        s.put("keySalt", salt)
        JSONObject().put("staffId", s.getString("id")).put("keySalt", salt).put("key", state.newId() + state.newId())
    }

    action("staff_pin_set") { c ->
        val s = ownSeat(c)
        if (s.optString("keySalt") != c.str("keySalt")) throw Err(409, "stale_pin", "Start again", "আবার শুরু করুন")
        s.put("wrapped", c.body.optJSONObject("wrapped") ?: JSONObject()).put("pinSetAt", now())
        JSONObject().put("pinSetAt", s.getLong("pinSetAt"))
    }

    action("staff_pin_clear") { c ->
        val s = ownSeat(c)
        s.remove("wrapped"); s.remove("pinSetAt"); s.remove("keySalt")
        JSONObject().put("ok", true)
    }

    // The owner's view of a pharmacy's ratings (work/info ReviewsApi): the averages, aspects and
    // star counts from "pharmacyRates", and the commented "reviews" ten at a time.
    action("pharmacy_ratings") { c ->
        val uid = c.user().uid
        val shop = c.body.optString("shopId").ifBlank { null }?.let { state.table("pharmacies")[it] }
            ?: mine("pharmacies", uid).firstOrNull() ?: notFound()
        if (owner(shop) != uid) throw Err(403, "owner_only", "Only the owner can do this", "এটি শুধু মালিক করতে পারেন")
        val id = shop.getString("id")
        val rated = state.table("reviews").values.filter { it.optString("kind") == "pharmacy" && it.optString("id") == id && it.optInt("rating") > 0 }
        val commented = rated.filter { it.optString("comment").isNotBlank() }
        val offset = c.body.optInt("offset")
        val page = commented.drop(offset).take(10)
        val stars = JSONObject().apply { for (n in 1..5) put(n.toString(), rated.count { it.optInt("rating") == n }) }
        JSONObject().put("rating", if (rated.isEmpty()) JSONObject.NULL else rated.map { it.optInt("rating") }.average())
            .put("ratingCount", rated.size).put("stars", stars).put("aspects", shop.optJSONObject("aspects") ?: JSONObject())
            .put("comments", commented.size)
            .put("items", JSONArray(page.map {
                JSONObject().put("month", it.optString("month")).put("rating", it.optInt("rating")).put("comment", it.optString("comment"))
                    .put("reply", it.opt("reply") ?: JSONObject.NULL)
            }))
            .put("next", if (offset + page.size < commented.size) offset + page.size else JSONObject.NULL)
    }
}
