/*
 * Blood banks, their camps, organisations, offers on requests and emergency appeals on the stub
 * server (stubs/server, a stand-in for the app's backend): the actions that blood/BloodBanks,
 * BankCounts, StockLogApi, CampsApi, OrgApi, BankOffersApi and Emergencies post. Rows: table "banks"
 * (as BloodBanks.parse and ListingExtras.parse read a bank, plus the owner "uid"), "stockLog",
 * "camps" (with "going" uids), "orgMembers" by "bankId|uid", "orgLinks" by code, "bankOffers" by
 * "bankId|requestId", "emergencies" (made by admin_emergency_create) with their "comers".
 */
package stubserver

import com.garreto.blood.core.Geo
import com.garreto.blood.core.data.Districts
import org.json.JSONArray
import org.json.JSONObject

private val GROUPS = listOf("A+", "A-", "B+", "B-", "O+", "O-", "AB+", "AB-")
private const val DAY = 86_400_000L
private const val MEMBER_PAGE = 50

internal fun StubServer.bloodBanks() {
    val banks = state.table("banks")
    val stockLog = state.table("stockLog")
    val camps = state.table("camps")
    val members = state.table("orgMembers")
    val links = state.table("orgLinks")
    val offers = state.table("bankOffers")
    val emergencies = state.table("emergencies")
    val requests = state.table("requests")

    fun name(uid: String) = state.users[uid]?.profile?.optString("name").orEmpty()

    fun bank(c: Call, key: String = "id"): JSONObject = banks[c.str(key)]
        ?: throw Err(404, "not_found", "This blood bank is not listed", "এই ব্লাড ব্যাংক তালিকায় নেই")

    /** The bank [b] if the caller owns it; staff and members may not change it. */
    fun owned(c: Call, b: JSONObject): JSONObject = b.also {
        if (it.optString("uid") != c.user().uid) {
            throw Err(403, "not_owner", "Only the bank's owner can do that", "শুধু ব্যাংকের মালিক এটা পারেন")
        }
    }

    fun own(c: Call, key: String = "id"): JSONObject = owned(c, bank(c, key))

    fun bankOf(x: JSONObject): JSONObject = banks[x.optString("bankId")]
        ?: throw Err(404, "not_found", "This blood bank is not listed", "এই ব্লাড ব্যাংক তালিকায় নেই")

    /** Open now by the bank's hours and days off (Dhaka's time), unless it closed for today. */
    fun openNowBank(b: JSONObject) = (b.optJSONObject("openOverride")?.optLong("until") ?: 0L) <= System.currentTimeMillis() && openNow(b)

    fun shown(b: JSONObject, uid: String?): JSONObject = JSONObject(b.toString()).apply {
        remove("uid")
        put("verified", b.optString("status") == "approved")
        put("role", if (uid != null && b.optString("uid") == uid) "owner" else "")
        put("openNow", openNowBank(b))
    }

    fun counts(b: JSONObject) = b.optJSONObject("counts") ?: JSONObject()

    // Levels follow the counts: none at 0, low at or under the group's mark (3 unless set), else have.
    fun relevel(b: JSONObject) {
        val stock = b.optJSONObject("stock") ?: JSONObject()
        val marks = b.optJSONObject("lowMarks") ?: JSONObject()
        val co = counts(b)
        for (g in GROUPS) if (co.has(g) && !co.isNull(g)) {
            val n = co.getInt(g)
            stock.put(g, if (n <= 0) "none" else if (n <= marks.optInt(g, 3)) "low" else "have")
        }
        b.put("stock", stock)
    }

    action("bloodbanks") { c ->
        val district = c.str("district")
        val group = c.body.optString("group").ifBlank { null }
        val items = banks.values.filter {
            it.optString("district") == district && it.optString("status") != "rejected" &&
                (!c.body.optBoolean("open24") || it.optBoolean("open24")) &&
                (c.body.isNull("upazilaId") || !c.body.has("upazilaId") || it.optInt("upazilaId") == c.body.optInt("upazilaId")) &&
                (group == null || it.optJSONObject("stock")?.optString(group) in setOf("have", "low")) &&
                (!c.body.optBoolean("openNow") || openNowBank(it))
        }.let { list -> if (c.body.optString("sort") == "open") list.sortedBy { !openNowBank(it) } else list }
        JSONObject().put("items", JSONArray(items.map { shown(it, c.uid) }))
    }

    action("bloodbank_get") { c -> JSONObject().put("bank", shown(bank(c), c.uid)) }

    action("bloodbank_mine") { c ->
        val uid = c.user().uid
        JSONObject().put("items", JSONArray(banks.values.filter { it.optString("uid") == uid }.map { shown(it, uid) }))
    }

    action("bloodbank_save") { c ->
        val user = c.user()
        if (!c.body.optBoolean("termsAccepted")) throw Err(400, "terms", "Accept the terms first", "আগে শর্তগুলো মেনে নিন")
        val b = if (c.body.isNull("id")) {
            JSONObject().put("id", state.newId()).put("uid", user.uid).put("status", "pending")
                .put("createdAt", System.currentTimeMillis())
        } else own(c)
        for (k in listOf("name", "kind", "phone", "district", "address", "licenseNo", "openAt", "closeAt")) {
            b.put(k, c.body.optString(k).trim())
        }
        if (b.optString("name").isEmpty()) throw Err(400, "bad_request", "Write the bank's name", "ব্যাংকের নাম লিখুন")
        b.put("upazilaId", c.body.opt("upazilaId") ?: JSONObject.NULL).put("open24", c.body.optBoolean("open24"))
            .put("services", c.body.optJSONArray("services") ?: JSONArray())
            .put("closedDays", c.body.optJSONArray("closedDays") ?: JSONArray())
            .put("docs", c.body.optJSONObject("docs") ?: JSONObject())
            .put("docsMissing", (c.body.optJSONObject("docs")?.length() ?: 0) == 0)
        banks[b.getString("id")] = b
        shown(b, user.uid)
    }

    action("bloodbank_delete") { c ->
        banks.remove(own(c).getString("id"))
        JSONObject()
    }

    action("bloodbank_called") { c ->
        c.user()
        val b = bank(c)
        called(b, c.uid)
        JSONObject()
    }

    // groups: levels set by hand; counts: bags per group; refresh: the same stock, confirmed now.
    action("bloodbank_stock_set") { c ->
        val user = c.user()
        val staffSeat = state.table("staff").values.any {
            it.optString("kind") == "bloodbank" && it.optString("bizId") == c.str("id") &&
                it.optString("status") == "active" && it.optString("uid") == user.uid
        }
        val b = if (staffSeat) bank(c) else own(c)
        val changes = JSONObject()
        val stock = b.optJSONObject("stock") ?: JSONObject()
        c.body.optJSONObject("groups")?.let { g ->
            for (k in GROUPS) if (g.has(k)) {
                val v = if (g.isNull(k)) JSONObject.NULL else g.getString(k)
                stock.put(k, v); changes.put(k, v)
                counts(b).remove(k)
            }
        }
        b.put("stock", stock)
        c.body.optJSONObject("counts")?.let { co ->
            val saved = counts(b)
            for (k in GROUPS) if (co.has(k)) {
                val n = if (co.isNull(k)) null else co.getInt(k)
                if (n != null && n !in 0..9999) throw Err(400, "bad_count", "Counts are 0 to 9999", "সংখ্যা ০ থেকে ৯৯৯৯")
                saved.put(k, n ?: JSONObject.NULL); changes.put(k, n?.toString() ?: JSONObject.NULL)
            }
            b.put("counts", saved)
            relevel(b)
        }
        val now = System.currentTimeMillis()
        b.put("stockUpdatedAt", now).put("stockByName", name(user.uid))
        stockLog[state.newId()] = JSONObject().put("bankId", b.getString("id")).put("at", now)
            .put("refresh", c.body.optBoolean("refresh")).put("changes", changes).put("by", user.uid)
            .put("byName", name(user.uid))
        shown(b, user.uid)
    }

    action("bloodbank_low_marks_set") { c ->
        val b = own(c)
        val marks = b.optJSONObject("lowMarks") ?: JSONObject()
        val sent = c.body.optJSONObject("lowMarks") ?: JSONObject()
        for (k in GROUPS) if (sent.has(k)) {
            if (sent.isNull(k)) marks.remove(k) else marks.put(k, sent.getInt(k).also {
                if (it !in 0..999) throw Err(400, "bad_mark", "Marks are 0 to 999", "সীমা ০ থেকে ৯৯৯")
            })
        }
        b.put("lowMarks", marks)
        relevel(b)
        shown(b, c.uid)
    }

    action("bloodbank_stock_log") { c ->
        val b = own(c)
        val before = if (c.body.has("before")) c.body.getLong("before") else Long.MAX_VALUE
        val rows = stockLog.values.filter { it.optString("bankId") == b.getString("id") && it.optLong("at") < before }
            .sortedByDescending { it.optLong("at") }
        val page = rows.take(20)
        JSONObject().put("items", JSONArray(page)).put("next", if (rows.size > 20) page.last().optLong("at") else JSONObject.NULL)
    }

    // open false closes the bank until the end of today (Bangladesh time); null lifts that.
    action("bloodbank_open_override") { c ->
        val b = own(c)
        if (c.body.isNull("open")) b.remove("openOverride") else {
            val six = 6 * 3_600_000L
            val until = Math.floorDiv(System.currentTimeMillis() + six, DAY) * DAY + DAY - six
            b.put("openOverride", JSONObject().put("open", false).put("until", until))
        }
        shown(b, c.uid)
    }

    action("bloodbank_stats") { c ->
        val uid = c.user().uid
        JSONObject().put("items", JSONArray(banks.values.filter { it.optString("uid") == uid }.map { b ->
            val id = b.getString("id")
            JSONObject().put("id", id).put("calls", b.optInt("calls"))
                .put("offers", offers.keys.count { it.startsWith("$id|") })
                .put("camps", camps.values.count { it.optString("bankId") == id })
        }))
    }

    // ---- camps ----

    fun camp(c: Call): JSONObject = camps[c.str("id")]
        ?: throw Err(404, "camp_not_found", "This camp is no longer on", "এই ক্যাম্প আর নেই")

    fun shownCamp(x: JSONObject, uid: String?): JSONObject = JSONObject(x.toString()).apply {
        val going = x.optJSONArray("going") ?: JSONArray()
        remove("going")
        put("goingCount", going.length()).put("going", (0 until going.length()).any { going.optString(it) == uid })
        put("bankName", banks[x.optString("bankId")]?.optString("name").orEmpty())
        put("bankKind", banks[x.optString("bankId")]?.optString("kind").orEmpty())
    }

    fun today() = Math.floorDiv(System.currentTimeMillis() + 6 * 3_600_000L, DAY) * DAY

    action("camps_near") { c ->
        c.user()
        val near = Districts.near(c.body.getDouble("lat"), c.body.getDouble("lng"))
        val items = camps.values.filter { it.optString("status") == "upcoming" && it.optLong("day") >= today() && it.optString("district") in near }
            .sortedBy { it.optLong("day") }
        JSONObject().put("items", JSONArray(items.map { shownCamp(it, c.uid) }))
    }

    action("camps_mine") { c ->
        val b = own(c, "bankId")
        val mine = camps.values.filter { it.optString("bankId") == b.getString("id") }
        val (up, past) = mine.partition { it.optString("status") == "upcoming" && it.optLong("day") >= today() }
        JSONObject().put("upcoming", JSONArray(up.sortedBy { it.optLong("day") }.map { shownCamp(it, c.uid) }))
            .put("past", JSONArray(past.sortedByDescending { it.optLong("day") }.map { shownCamp(it, c.uid) }))
    }

    action("camp_get") { c -> JSONObject().put("camp", shownCamp(camp(c), c.user().uid)) }

    action("camp_save") { c ->
        val b = own(c, "bankId")
        if (c.body.optLong("day") < today()) throw Err(400, "past_day", "Pick today or a later day", "আজ বা পরের কোনো দিন বেছে নিন")
        val x = if (c.body.has("id")) camp(c).also {
            if (it.optString("bankId") != b.getString("id")) throw Err(403, "not_owner", "Not your camp", "এটা আপনার ক্যাম্প নয়")
        } else JSONObject().put("id", state.newId()).put("bankId", b.getString("id")).put("status", "upcoming")
            .put("going", JSONArray())
        for (k in listOf("start", "end", "place", "district", "note")) x.put(k, c.body.optString(k))
        if (x.optString("place").isBlank()) throw Err(400, "no_place", "Write where the camp is", "ক্যাম্প কোথায় লিখুন")
        x.put("day", c.body.getLong("day")).put("upazilaId", c.body.opt("upazilaId") ?: JSONObject.NULL)
            .put("groups", c.body.optJSONArray("groups") ?: JSONArray())
        if (!c.body.has("id")) {
            // Members of the bank's organisation hear first.
            val told = members.values.filter { it.optString("bankId") == b.getString("id") && it.optString("status") == "active" }
            told.forEach { state.notice(it.getString("uid"), "A blood camp is coming", "রক্তদান ক্যাম্প আসছে",
                JSONObject().put("type", "camp").put("campId", x.getString("id"))) }
            x.put("toldCount", told.size)
        }
        camps[x.getString("id")] = x
        JSONObject().put("camp", shownCamp(x, c.uid))
    }

    action("camp_going") { c ->
        val uid = c.user().uid
        val x = camp(c)
        if (x.optString("status") != "upcoming") throw Err(409, "camp_over", "This camp is no longer on", "এই ক্যাম্প আর নেই")
        val going = (0 until (x.optJSONArray("going")?.length() ?: 0)).map { x.getJSONArray("going").getString(it) }
            .filter { it != uid } + (if (c.body.optBoolean("going")) listOf(uid) else emptyList())
        x.put("going", JSONArray(going))
        JSONObject().put("going", uid in going)
    }

    action("camp_result") { c ->
        val x = camp(c)
        owned(c, bankOf(x))
        if (x.optLong("day") > today()) throw Err(409, "not_yet", "Write the result after the camp day", "ক্যাম্পের দিনের পরে লিখুন")
        val n = c.body.optInt("donated", -1)
        if (n < 0) throw Err(400, "bad_count", "Write how many gave blood", "কতজন রক্ত দিলেন লিখুন")
        x.put("donatedCount", n).put("status", "done")
        JSONObject().put("camp", shownCamp(x, c.uid))
    }

    action("camp_cancel") { c ->
        val x = camp(c)
        owned(c, bankOf(x))
        x.put("status", "cancelled")
        val going = x.optJSONArray("going") ?: JSONArray()
        for (i in 0 until going.length()) state.notice(going.getString(i), "A blood camp was cancelled", "রক্তদান ক্যাম্প বাতিল হয়েছে",
            JSONObject().put("type", "camp").put("campId", x.getString("id")))
        JSONObject()
    }

    // ---- organisation membership ----

    fun memberRow(m: JSONObject, withPhone: Boolean): JSONObject {
        val p = state.users[m.getString("uid")]?.profile ?: JSONObject()
        return JSONObject().put("uid", m.getString("uid")).put("name", p.optString("name"))
            .put("group", p.optString("bloodGroup").ifBlank { null } ?: JSONObject.NULL)
            .put("canDonate", p.optBoolean("donor", p.has("bloodGroup")))
            .put("district", p.optString("district").ifBlank { null } ?: JSONObject.NULL)
            .put("upazilaId", p.opt("upazilaId") ?: JSONObject.NULL)
            .put("phone", if (withPhone && m.optBoolean("showPhone")) p.optString("phone") else JSONObject.NULL)
            .put("status", m.getString("status")).put("requestedAt", m.optLong("requestedAt")).put("joinedAt", m.optLong("joinedAt"))
    }

    fun orgOf(c: Call): JSONObject = if (c.body.has("orgId")) banks[c.str("orgId")]
        ?: throw Err(404, "not_found", "This organisation is gone", "এই সংগঠন আর নেই")
    else links[c.str("code").lowercase()]?.let { banks[it.getString("bankId")] }
        ?: throw Err(404, "bad_link", "This join link is not valid any more", "এই যোগদান লিংক আর চালু নেই")

    action("org_preview") { c ->
        val b = orgOf(c)
        val mine = c.uid?.let { members[b.getString("id") + "|" + it]?.optString("status") }
        JSONObject().put("orgId", b.getString("id")).put("name", b.optString("name")).put("district", b.optString("district"))
            .put("upazilaId", b.opt("upazilaId") ?: JSONObject.NULL).put("memberRule", b.optString("memberRule", "review"))
            .put("mine", mine ?: JSONObject.NULL)
    }

    action("org_join") { c ->
        val uid = c.user().uid
        val b = orgOf(c)
        val key = b.getString("id") + "|" + uid
        if (b.optString("uid") == uid) throw Err(400, "own_org", "This is your own organisation", "এটা আপনার নিজের সংগঠন")
        val now = System.currentTimeMillis()
        val m = members[key] ?: JSONObject().put("bankId", b.getString("id")).put("uid", uid).put("requestedAt", now)
        if (m.optString("status") != "active") {
            val open = b.optString("memberRule", "review") == "open"
            m.put("status", if (open) "active" else "requested")
            if (open) m.put("joinedAt", now)
            else state.notice(b.getString("uid"), "Someone asked to join", "একজন যোগ দিতে চেয়েছেন",
                JSONObject().put("type", "org_request").put("orgId", b.getString("id")))
        }
        members[key] = m
        JSONObject().put("status", m.getString("status"))
    }

    action("org_leave") { c ->
        members.remove(c.str("orgId") + "|" + c.user().uid) ?: throw Err(404, "not_member", "You're not a member", "আপনি সদস্য নন")
        JSONObject()
    }

    action("org_memberships") { c ->
        val uid = c.user().uid
        JSONObject().put("items", JSONArray(members.values.filter { it.optString("uid") == uid }.mapNotNull { m ->
            banks[m.getString("bankId")]?.let { b ->
                JSONObject().put("orgId", b.getString("id")).put("name", b.optString("name")).put("district", b.optString("district"))
                    .put("upazilaId", b.opt("upazilaId") ?: JSONObject.NULL).put("listed", b.optString("status") != "rejected")
                    .put("status", m.getString("status")).put("showPhone", m.optBoolean("showPhone"))
                    .put("requestedAt", m.optLong("requestedAt")).put("joinedAt", m.optLong("joinedAt"))
            }
        }))
    }

    action("org_member_phone") { c ->
        val m = members[c.str("orgId") + "|" + c.user().uid] ?: throw Err(404, "not_member", "You're not a member", "আপনি সদস্য নন")
        m.put("showPhone", c.body.optBoolean("show"))
        JSONObject()
    }

    action("org_members") { c ->
        val b = own(c)
        val all = members.values.filter { it.optString("bankId") == b.getString("id") }.map { memberRow(it, true) }
        val active = all.filter { it.getString("status") == "active" }
        val group = c.body.optString("group").ifBlank { null }
        val rows = all.filter {
            it.getString("status") == c.str("status") && (group == null || it.optString("group") == group) &&
                (!c.body.optBoolean("canDonate") || it.optBoolean("canDonate"))
        }
        val offset = c.body.optInt("offset")
        val byGroup = JSONObject().apply { GROUPS.forEach { g -> put(g, active.count { it.optString("group") == g }) } }
        JSONObject().put("items", JSONArray(rows.drop(offset).take(MEMBER_PAGE)))
            .put("next", if (rows.size > offset + MEMBER_PAGE) offset + MEMBER_PAGE else JSONObject.NULL)
            .put("counts", JSONObject().put("active", active.size).put("requested", all.count { it.getString("status") == "requested" })
                .put("canDonate", active.count { it.optBoolean("canDonate") }).put("byGroup", byGroup))
    }

    action("org_member_answer") { c ->
        val b = own(c)
        val m = members[b.getString("id") + "|" + c.str("uid")]?.takeIf { it.optString("status") == "requested" }
            ?: throw Err(404, "no_request", "This request to join is gone", "যোগদানের অনুরোধটি আর নেই")
        if (c.body.optBoolean("accept")) m.put("status", "active").put("joinedAt", System.currentTimeMillis())
        else members.remove(b.getString("id") + "|" + c.str("uid"))
        JSONObject()
    }

    action("org_member_remove") { c ->
        val b = own(c)
        members.remove(b.getString("id") + "|" + c.str("uid")) ?: throw Err(404, "not_member", "Not a member", "সদস্য নন")
        JSONObject()
    }

    action("org_settings_set") { c ->
        val rule = c.str("memberRule")
        if (rule !in setOf("open", "review")) throw Err(400, "bad_rule", "Unknown rule", "অজানা নিয়ম")
        own(c).put("memberRule", rule)
        JSONObject()
    }

    action("org_link") { c ->
        val id = own(c).getString("id")
        val old = links.entries.firstOrNull { it.value.optString("bankId") == id }
        if (old != null && !c.body.optBoolean("renew")) return@action JSONObject().put("code", old.key)
        old?.let { links.remove(it.key) }
        val code = state.newId().take(10)
        links[code] = JSONObject().put("bankId", id)
        JSONObject().put("code", code)
    }

    // ---- bank offers on blood requests ----

    fun offerRow(r: JSONObject, b: JSONObject): JSONObject {
        val o = offers[b.getString("id") + "|" + r.getString("id")]
        return JSONObject(r.toString()).apply { remove("requesterPhone") }
            .put("answered", o?.optString("kind") ?: JSONObject.NULL).put("answeredAt", o?.optLong("at") ?: 0L)
            .put("stock", b.optJSONObject("stock")?.optString(r.optString("patientGroup"))?.ifBlank { null } ?: JSONObject.NULL)
            .put("open", r.optString("status") == "open")
    }

    // Open requests whose place lies within reach of the bank's district (as camps_near), nearest first.
    action("bank_requests_near") { c ->
        val b = own(c)
        val at = Districts.ALL.firstOrNull { it.bn == b.optString("district") }
        val near = requests.values.filter { it.optString("status") == "open" && it.has("lat") && b.optString("district") in Districts.near(it.optDouble("lat"), it.optDouble("lng")) }
            .map { it to at?.let { d -> Geo.distanceKm(d.lat, d.lng, it.optDouble("lat"), it.optDouble("lng")) } }.sortedBy { it.second }
        JSONObject().put("items", JSONArray(near.map { (r, km) -> offerRow(r, b).put("km", km ?: JSONObject.NULL) }))
    }

    action("bank_offers_mine") { c ->
        val b = own(c)
        JSONObject().put("items", JSONArray(offers.values.filter { it.optString("bankId") == b.getString("id") }
            .mapNotNull { requests[it.getString("requestId")] }.map { offerRow(it, b) }))
    }

    // The offer's kind follows the bank's stock of the patient's group.
    action("bank_offer") { c ->
        val b = own(c)
        val r = requests[c.str("requestId")]?.takeIf { it.optString("status") == "open" }
            ?: throw Err(409, "request_closed", "This request is closed", "এই অনুরোধটি বন্ধ")
        val kind = if (b.optJSONObject("stock")?.optString(r.optString("patientGroup")) in setOf("have", "low")) "have" else "ask"
        offers[b.getString("id") + "|" + r.getString("id")] = JSONObject().put("bankId", b.getString("id"))
            .put("requestId", r.getString("id")).put("kind", kind).put("at", System.currentTimeMillis())
        state.notice(r.getString("requesterUid"), "${b.optString("name")} can help", "${b.optString("name")} সাহায্য করতে পারে",
            JSONObject().put("type", "bank_offer").put("requestId", r.getString("id")))
        JSONObject().put("kind", kind)
    }

    action("bank_offer_withdraw") { c ->
        val b = own(c)
        offers.remove(b.getString("id") + "|" + c.str("requestId")) ?: throw Err(404, "no_offer", "No offer to take back", "ফেরত নেওয়ার মতো অফার নেই")
        JSONObject()
    }

    action("blood_request_offers") { c ->
        c.user()
        val id = c.str("requestId")
        JSONObject().put("items", JSONArray(offers.values.filter { it.optString("requestId") == id }.mapNotNull { o ->
            banks[o.getString("bankId")]?.let { b ->
                JSONObject().put("bankId", b.getString("id")).put("name", b.optString("name")).put("kind", b.optString("kind"))
                    .put("answered", o.optString("kind")).put("answeredAt", o.optLong("at")).put("phone", b.optString("phone"))
                    .put("district", b.optString("district")).put("upazilaId", b.opt("upazilaId") ?: JSONObject.NULL)
                    .put("address", b.optString("address")).put("open24", b.optBoolean("open24")).put("openAt", b.optString("openAt"))
                    .put("closeAt", b.optString("closeAt")).put("openNow", openNowBank(b)).put("verified", b.optString("status") == "approved")
            }
        }))
    }

    // ---- emergency appeals ----

    // The app keeps a user's district (its Bengali name, as the admin's appeal names it) as the profile's placeName.
    fun districtOf(profile: JSONObject) = profile.optString("district").ifEmpty { profile.optString("placeName") }

    action("admin_emergency_create") { c ->
        if (!c.user().admin) throw Err(403, "not_admin", "Admins only", "শুধু অ্যাডমিন")
        val e = JSONObject().put("id", state.newId()).put("hospitalName", c.str("hospitalName"))
            .put("district", c.body.optString("district")).put("contactPhone", c.body.optString("contactPhone"))
            .put("note", c.body.optString("note")).put("groups", c.body.optJSONObject("groups") ?: JSONObject())
            .put("endsAt", c.body.optLong("endsAt", System.currentTimeMillis() + DAY)).put("comers", JSONObject())
        emergencies[e.getString("id")] = e
        val told = state.users.values.filter { districtOf(it.profile) == e.optString("district") }
        told.forEach { state.notice(it.uid, "Blood needed now at ${e.optString("hospitalName")}", "${e.optString("hospitalName")}-এ এখনই রক্ত দরকার",
            JSONObject().put("type", "emergency").put("emergencyId", e.getString("id"))) }
        JSONObject().put("id", e.getString("id")).put("notified", told.size)
    }

    fun appeal(e: JSONObject, uid: String?): JSONObject {
        val comers = e.getJSONObject("comers")
        val myGroup = uid?.let { state.users[it]?.profile?.optString("bloodGroup") }.orEmpty()
        val groups = JSONObject()
        val need = e.getJSONObject("groups")
        for (g in need.keys()) {
            val coming = comers.keys().asSequence().count { comers.getJSONObject(it).optString("group") == g && comers.getJSONObject(it).optString("status") in setOf("coming", "donated") }
            groups.put(g, JSONObject().put("need", need.optInt(g)).put("coming", coming).put("full", coming >= need.optInt(g)))
        }
        val mine = uid?.let { comers.optJSONObject(it) }
        val eligible = myGroup.isNotEmpty() && need.has(myGroup)
        return JSONObject(e.toString()).put("groups", groups).put("myGroup", mine?.optString("group") ?: myGroup)
            .put("myStatus", mine?.optString("status") ?: "").put("eligible", eligible)
            .put("canCome", eligible && mine == null && groups.optJSONObject(myGroup)?.optBoolean("full") == false)
            .apply { remove("comers") }
    }

    action("emergencies_active") { c ->
        val now = System.currentTimeMillis()
        val district = c.uid?.let { state.users[it]?.profile?.let(::districtOf) } ?: c.body.optString("district")
        val live = emergencies.values.filter { it.optLong("endsAt") > now && (district.isEmpty() || it.optString("district") == district) }
        // Ended appeals the caller said they'd come to, still to be answered: did you give?
        val ask = emergencies.values.filter { e ->
            e.optLong("endsAt") <= now && c.uid != null && e.getJSONObject("comers").optJSONObject(c.uid)?.optString("status") == "coming"
        }
        JSONObject().put("items", JSONArray(live.map { appeal(it, c.uid) }))
            .put("ask", JSONArray(ask.map { JSONObject().put("id", it.getString("id")).put("hospitalName", it.optString("hospitalName")).put("endedAt", it.optLong("endsAt")) }))
    }

    fun emergency(c: Call) = emergencies[c.str("id")] ?: throw Err(404, "not_found", "This appeal is over", "এই আবেদন শেষ")

    action("emergency_respond") { c ->
        val user = c.user()
        val e = emergency(c)
        val shown = appeal(e, user.uid)
        when (c.str("op")) {
            "coming", "confirm" -> {
                if (!shown.optBoolean("canCome")) throw Err(409, "cant_come", "This group is full or not needed", "এই গ্রুপ পূর্ণ বা দরকার নেই")
                e.getJSONObject("comers").put(user.uid, JSONObject().put("group", shown.optString("myGroup")).put("status", "coming"))
            }
            "cancel" -> e.getJSONObject("comers").remove(user.uid)
            else -> throw Err(400, "bad_op", "This can't be done now", "এখন এটা করা যায় না")
        }
        JSONObject()
    }

    action("emergency_donated") { c ->
        val user = c.user()
        val mine = emergency(c).getJSONObject("comers").optJSONObject(user.uid)
            ?: throw Err(404, "not_coming", "You didn't say you'd come", "আপনি আসবেন বলেননি")
        mine.put("status", if (c.body.optBoolean("donated")) "donated" else "not_donated")
        if (c.body.optBoolean("donated")) user.profile.put("lastDonationMillis", dhakaToday())
        JSONObject()
    }
}
