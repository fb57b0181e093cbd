/*
 * Pharmacy and public-listing calls on the stub server (stubs/server, a stand-in for the app's
 * backend): what pharmacy/Pharmacies, pharmacy/MedFind and listings/RateApi + RatingsApi post.
 *
 * Written here: table "pharmacies" {id, ownerUid, name, licenseNo, phone, district, upazilaId,
 * address, lat, lng, hasLocation, open24, openAt, closeAt, closedDays, delivery, deliveryNote,
 * deliveryFee (the online settings' fee), discount, discountMin, freeDeliveryOver, discountNote, status,
 * online, findOff, calls, rating, ratingCount, aspects} (rx's Prescriptions.kt reads it), "medFinds" {id, uid, drug, district,
 * upazilaId, qty, unit, open, notified, answers {pharmacyId: {haveQty | dismiss}}, createdAt},
 * "pharmacyRates" by pharmacyId:uid, and "reviews" {kind, id, uid, rating, comment, month, reply}.
 * The pharmacy's side of prescription orders (pharmacyOrders below) works on rx's "rx" and
 * "rxorders" tables: the queue, answers (taking an order stamps its takenAt), opening a prescription by code, dispensing, the shop's
 * online settings and the medicines it could not give (missed), the sale of a dispensed prescription or at the counter ("sales" {id, shopId,
 * source, rxCode, at, lines, total, createdAt}).
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.TimeZone

private val DHAKA_TZ = TimeZone.getTimeZone("Asia/Dhaka")

/** The drug list drug_search searches. */
private val DRUGS = listOf(
    JSONObject().put("i", 1).put("name", "Napa").put("generic", "Paracetamol").put("form", "tablet").put("company", "Beximco"),
    JSONObject().put("i", 2).put("name", "Napa Syrup").put("generic", "Paracetamol").put("form", "syrup").put("company", "Beximco"),
    JSONObject().put("i", 3).put("name", "Seclo 20").put("generic", "Omeprazole").put("form", "capsule").put("company", "Square"),
    JSONObject().put("i", 4).put("name", "Insulin Mixtard").put("generic", "Human insulin").put("form", "injection").put("company", "Novo"),
    JSONObject().put("i", 5).put("name", "Azithrocin 500").put("generic", "Azithromycin").put("form", "tablet").put("company", "Beacon"),
)

private fun minutes(hhmm: String): Int? = hhmm.split(":").takeIf { it.size == 2 }
    ?.let { (h, m) -> h.toIntOrNull()?.let { hh -> m.toIntOrNull()?.let { mm -> hh * 60 + mm } } }

/** Open now by the shop's hours and weekly closed days, in Dhaka time. */
internal fun openNow(p: JSONObject, now: Long = System.currentTimeMillis()): Boolean {
    val cal = Calendar.getInstance(DHAKA_TZ).apply { timeInMillis = now }
    val day = cal[Calendar.DAY_OF_WEEK] - 1
    val closed = p.optJSONArray("closedDays")
    if (closed != null && (0 until closed.length()).any { closed.optInt(it) == day }) return false
    if (p.optBoolean("open24")) return true
    val open = minutes(p.optString("openAt")) ?: return false
    val close = minutes(p.optString("closeAt")) ?: return false
    val t = cal[Calendar.HOUR_OF_DAY] * 60 + cal[Calendar.MINUTE]
    return if (open <= close) t in open until close else t >= open || t < close
}

/** A public finder's pick of [rows] for [b]: approved, in the asked district and upazila, open now when asked; with a fix
 *  (lat, lng) each copy carries its distance ("km"); nearest, open or best rated first as asked (Listing.sorted's orders). */
internal fun listed(rows: Collection<JSONObject>, b: JSONObject): List<JSONObject> = rows
    .filter { it.optString("status") == "approved" || it.optString("status").isBlank() }
    .filter { b.optString("district").isBlank() || it.optString("district") == b.optString("district") }
    .filter { b.isNull("upazilaId") || it.opt("upazilaId")?.toString() == b.opt("upazilaId").toString() }
    .filter { !b.optBoolean("openNow") || openNow(it) }
    .map { p -> JSONObject(p.toString()).apply {
        if (!b.isNull("lat") && !b.isNull("lng") && !p.isNull("lat") && !p.isNull("lng")) put("km", km(b.optDouble("lat"), b.optDouble("lng"), p.optDouble("lat"), p.optDouble("lng")))
    } }
    .let { list -> when (b.optString("sort")) {
        "rating" -> list.sortedByDescending { it.optDouble("rating", 0.0) }
        "near" -> list.sortedBy { it.optDouble("km", Double.MAX_VALUE) }
        "open" -> list.sortedBy { !openNow(it) }
        else -> list
    } }

internal fun StubServer.pharmacyActions() {
    val shops = state.table("pharmacies")
    val finds = state.table("medFinds")
    val rates = state.table("pharmacyRates")
    val reviews = state.table("reviews")
    pharmacyOrders()

    fun month() = Calendar.getInstance(DHAKA_TZ).let { "%04d-%02d".format(it[Calendar.YEAR], it[Calendar.MONTH] + 1) }
    fun mine(c: Call) = shops.values.filter { it.optString("ownerUid") == c.user().uid }
    fun own(c: Call): JSONObject = mine(c).let { list ->
        val want = c.body.optString("shopId")
        list.firstOrNull { want.isNotBlank() && it.optString("id") == want } ?: list.firstOrNull()
    } ?: throw Err(404, "no_pharmacy", "You have no pharmacy", "আপনার কোনো ফার্মেসি নেই")
    fun shown(p: JSONObject) = JSONObject(p.toString()).put("openNow", openNow(p))

    action("pharmacy_me") { c ->
        val list = mine(c)
        val want = c.body.optString("shopId")
        val one = list.firstOrNull { want.isNotBlank() && it.optString("id") == want } ?: list.firstOrNull()
        // Without a shop of their own, a staff member works in the shop of their active seat (Staff.kt), with its ticks.
        val seat = if (one != null) null else state.table("staff").values.firstOrNull { it.optString("kind") == "pharmacy" &&
            it.optString("uid") == c.user().uid && it.optString("status") == "active" && (want.isBlank() || it.optString("bizId") == want) }
        val worked = seat?.let { shops[it.optString("bizId")] }?.let { shown(it).put("role", "staff") }
        JSONObject().put("pharmacy", one?.let(::shown) ?: worked ?: JSONObject.NULL).put("pharmacies", JSONArray(list.map(::shown) + listOfNotNull(worked)))
            .apply { seat?.let { put("staff", JSONObject().put("set", it.optString("set")).put("perms", it.optJSONArray("perms") ?: JSONArray())) } }
    }

    // Deletes the owner's pharmacy for good: it leaves the owner's account and the public list.
    action("pharmacy_delete") { c ->
        shops.remove(own(c).getString("id"))
        JSONObject()
    }

    action("pharmacy_save") { c ->
        val uid = c.user().uid
        val name = c.str("name")
        c.str("licenseNo"); c.str("district")
        if (c.body.optString("phone").length < 11) throw Err(400, "phone", "Enter a valid mobile number", "সঠিক মোবাইল নম্বর দিন")
        if (c.body.optInt("discount") > 30) throw Err(400, "discount", "Discount can be up to 30%", "ছাড় সর্বোচ্চ ৩০%")
        val adding = c.body.optBoolean("new") || mine(c).isEmpty()
        val p = if (adding) JSONObject().put("id", state.newId()).put("ownerUid", uid).put("status", "pending")
            .put("createdAt", System.currentTimeMillis()) else own(c)
        for (k in listOf("licenseNo", "phone", "district", "address", "openAt", "closeAt", "deliveryNote", "discountNote")) {
            p.put(k, c.body.optString(k))
        }
        p.put("name", name).put("upazilaId", c.body.opt("upazilaId") ?: JSONObject.NULL)
            .put("open24", c.body.optBoolean("open24")).put("delivery", c.body.optBoolean("delivery"))
            .put("discount", c.body.optInt("discount")).put("discountMin", c.body.optInt("discountMin"))
            .put("freeDeliveryOver", c.body.optInt("freeDeliveryOver"))
            .put("closedDays", c.body.optJSONArray("closedDays") ?: JSONArray())
        // A null location keeps the one the shop has.
        if (!c.body.isNull("lat") && !c.body.isNull("lng")) {
            p.put("lat", c.body.optDouble("lat")).put("lng", c.body.optDouble("lng")).put("hasLocation", true)
        }
        shops[p.getString("id")] = p
        // The licence photos sent with it wait for the admin page (AdminPage.kt) beside the shop, not on its public row.
        c.body.optJSONObject("docs")?.takeIf { it.length() > 0 }?.let { state.table("verifyDocs")["pharmacy|${p.getString("id")}"] =
            JSONObject().put("uid", uid).put("kind", "pharmacy").put("id", p.getString("id")).put("docs", it) }
        JSONObject().put("id", p.getString("id")).put("pending", p.optString("status") == "pending")
            .put("changePending", false)
    }

    action("pharmacies") { c ->
        val b = c.body
        val district = b.optString("district")
        if (district.isBlank() && b.isNull("lat")) return@action JSONObject().put("items", JSONArray()).put("needArea", true)
        val list = listed(shops.values, b)
            .filter { !b.optBoolean("open24") || it.optBoolean("open24") }
            .filter { !b.optBoolean("delivery") || it.optBoolean("delivery") }
            .filter { b.optString("mode") != "online" || it.optBoolean("online") }
        JSONObject().put("items", JSONArray(list.map(::shown))).put("needArea", false)
    }

    action("pharmacy_called") { c ->
        val p = shops[c.str("id")] ?: throw Err(404, "not_found", "This shop is not listed", "এই দোকানটি তালিকায় নেই")
        called(p, c.uid)
        JSONObject().put("ok", true)
    }

    action("pharmacy_rate") { c ->
        val uid = c.user().uid
        val p = shops[c.str("id")] ?: throw Err(404, "not_found", "This shop is not listed", "এই দোকানটি তালিকায় নেই")
        if (p.optString("ownerUid") == uid) throw Err(403, "own_shop", "You can't rate your own shop", "নিজের দোকানে রেটিং দেওয়া যায় না")
        val given = c.body.optJSONObject("aspects") ?: JSONObject()
        val clean = JSONObject()
        for (k in given.keys()) given.optInt(k).takeIf { it in 1..5 }?.let { clean.put(k, it) }
        if (clean.length() == 0) throw Err(400, "no_rating", "Pick at least one star", "অন্তত একটা তারা দিন")
        rates["${p.getString("id")}:$uid"] = JSONObject().put("pharmacyId", p.getString("id")).put("aspects", clean)
            .put("comment", c.body.optString("comment"))
        // Per aspect: the average of every rater's stars and how many gave it.
        val mineRates = rates.values.filter { it.optString("pharmacyId") == p.getString("id") }
        val aspects = JSONObject()
        for (k in listOf("behaviour", "price", "delivery")) {
            val xs = mineRates.mapNotNull { r -> r.getJSONObject("aspects").optInt(k).takeIf { it > 0 } }
            if (xs.isNotEmpty()) aspects.put(k, JSONObject().put("rating", xs.average()).put("count", xs.size))
        }
        val all = mineRates.flatMap { r -> r.getJSONObject("aspects").let { a -> a.keys().asSequence().map { a.optInt(it) }.toList() } }
        p.put("aspects", aspects).put("rating", all.average()).put("ratingCount", mineRates.size)
        // The rating shows among the listing's public reviews too, with its comment.
        val key = "pharmacy:${p.getString("id")}:$uid"
        reviews[key] = JSONObject().put("reviewId", reviews[key]?.optString("reviewId") ?: state.newId())
            .put("kind", "pharmacy").put("id", p.getString("id")).put("uid", uid)
            .put("rating", Math.round(clean.keys().asSequence().map { clean.optInt(it) }.average()).toInt())
            .put("comment", c.body.optString("comment").take(300)).put("month", month())
        JSONObject().put("rating", all.average()).put("ratingCount", mineRates.size)
    }

    action("admin_pharmacies") { c ->
        if (!c.user().admin) throw Err(403, "admin_only", "Only an admin can do this", "শুধু অ্যাডমিন পারেন")
        JSONObject().put("items", JSONArray(shops.values.filter { it.optString("status") == "pending" }.map(::shown)))
    }

    action("admin_pharmacy_resolve") { c ->
        if (!c.user().admin) throw Err(403, "admin_only", "Only an admin can do this", "শুধু অ্যাডমিন পারেন")
        val p = shops[c.str("id")] ?: throw Err(404, "not_found", "This shop is not listed", "এই দোকানটি তালিকায় নেই")
        val approve = c.body.optBoolean("approve")
        p.put("status", if (approve) "approved" else "rejected")
        // The owner hears of it as the app's business notices read it: type "services", by kind and shop.
        state.notice(owner(p), if (approve) "Your pharmacy is approved" else "Your pharmacy was not approved",
            if (approve) "আপনার ফার্মেসি অনুমোদন পেয়েছে" else "আপনার ফার্মেসি অনুমোদন পায়নি",
            JSONObject().put("type", "services").put("kind", "pharmacy").put("shopId", p.getString("id")))
        JSONObject().put("status", p.getString("status"))
    }

    // ── Medicine finder ──
    action("drug_search") { c ->
        val q = c.body.optString("q").trim()
        JSONObject().put("items", JSONArray(DRUGS.filter {
            q.length >= 2 && (it.getString("name").contains(q, true) || it.getString("generic").contains(q, true))
        }))
    }

    action("pharmacy_find_setting") { c ->
        own(c).put("findOff", c.body.optBoolean("off"))
        JSONObject().put("findOff", c.body.optBoolean("off"))
    }

    action("med_find") { c ->
        val uid = c.user().uid
        val drug = DRUGS.firstOrNull { it.getInt("i") == c.body.optInt("i", -1) }
            ?: throw Err(404, "no_drug", "This medicine is not in the list", "এই ওষুধ তালিকায় নেই")
        val district = c.str("district")
        val inDistrict = shops.values.filter { it.optString("status") == "approved" && it.optString("district") == district }
        if (inDistrict.isEmpty()) return@action JSONObject().put("noPharmacy", true)
        val asked = inDistrict.filter { !it.optBoolean("findOff") && openNow(it) && it.optString("ownerUid") != uid }
        if (asked.isEmpty()) return@action JSONObject().put("noneOpen", true)
        val id = state.newId()
        finds[id] = JSONObject().put("id", id).put("uid", uid).put("drug", drug).put("district", district)
            .put("upazilaId", c.body.opt("upazilaId") ?: JSONObject.NULL).put("qty", c.body.optInt("qty", 1))
            .put("unit", c.body.optString("unit").ifBlank { JSONObject.NULL }).put("open", true)
            .put("asked", JSONArray(asked.map { it.getString("id") })).put("answers", JSONObject())
            .put("createdAt", System.currentTimeMillis())
        JSONObject().put("id", id).put("notified", asked.size).put("wide", c.body.isNull("upazilaId"))
    }

    action("med_finds_mine") { c ->
        val uid = c.user().uid
        JSONObject().put("items", JSONArray(finds.values.filter { it.optString("uid") == uid }.sortedByDescending { it.optLong("createdAt") }.map { f ->
            val answers = f.getJSONObject("answers")
            val have = answers.keys().asSequence().mapNotNull { pid ->
                val a = answers.getJSONObject(pid)
                val p = shops[pid]
                if (a.optBoolean("dismiss") || p == null) null
                else shown(p).put("haveQty", a.optInt("haveQty")).put("haveUnit", f.opt("unit"))
                    .put("full", a.optInt("haveQty") >= f.optInt("qty", 1))
            }.toList()
            JSONObject().put("id", f.getString("id")).put("drug", f.getJSONObject("drug")).put("area", f.optString("district"))
                .put("open", f.optBoolean("open")).put("notified", f.getJSONArray("asked").length())
                .put("answered", answers.length()).put("have", JSONArray(have)).put("createdAt", f.optLong("createdAt"))
                .put("qty", f.opt("qty")).put("unit", f.opt("unit"))
        }))
    }

    action("med_find_requests") { c ->
        val p = own(c)
        val pid = p.getString("id")
        JSONObject().put("findOff", p.optBoolean("findOff")).put("items", JSONArray(finds.values.filter { f ->
            f.optBoolean("open") && (0 until f.getJSONArray("asked").length()).any { f.getJSONArray("asked").optString(it) == pid }
        }.map { f ->
            val a = f.getJSONObject("answers").optJSONObject(pid)
            JSONObject().put("id", f.getString("id")).put("drug", f.getJSONObject("drug")).put("area", f.optString("district"))
                .put("km", JSONObject.NULL).put("createdAt", f.optLong("createdAt")).put("qty", f.opt("qty")).put("unit", f.opt("unit"))
                .put("answer", when { a == null -> JSONObject.NULL; a.optBoolean("dismiss") -> "no"; else -> "yes" })
                .put("haveQty", a?.opt("haveQty") ?: JSONObject.NULL)
        }))
    }

    action("med_find_answer") { c ->
        val p = own(c)
        val f = finds[c.str("id")] ?: throw Err(404, "not_found", "This search has ended", "এই খোঁজ শেষ হয়ে গেছে")
        if (!f.optBoolean("open")) throw Err(409, "closed", "This search has ended", "এই খোঁজ শেষ হয়ে গেছে")
        val answer = if (c.body.optBoolean("dismiss")) JSONObject().put("dismiss", true)
        else JSONObject().put("haveQty", c.body.optInt("haveQty").takeIf { it > 0 }
            ?: throw Err(400, "bad_qty", "Enter how many you have", "কতটা আছে লিখুন"))
        f.getJSONObject("answers").put(p.getString("id"), answer)
        JSONObject().put("ok", true)
    }

    action("med_find_close") { c ->
        val f = finds[c.str("id")]?.takeIf { it.optString("uid") == c.user().uid }
            ?: throw Err(404, "not_found", "This search is not yours", "এই খোঁজ আপনার নয়")
        f.put("open", false)
        JSONObject().put("ok", true)
    }

    action("med_find_called") { c ->
        val p = shops[c.str("pharmacyId")] ?: throw Err(404, "not_found", "This shop is not listed", "এই দোকানটি তালিকায় নেই")
        called(p, c.uid)
        JSONObject().put("ok", true)
    }

    // ── Public ratings of listings ──
    fun of(kind: String, id: String) = reviews.values.filter { it.optString("kind") == kind && it.optString("id") == id }

    action("rate_check") { c ->
        val uid = c.user().uid
        val mineR = reviews["${c.str("kind")}:${c.str("id")}:$uid"]
        JSONObject().put("canRate", true).put("rating", mineR?.opt("rating") ?: JSONObject.NULL)
            .put("comment", mineR?.opt("comment") ?: JSONObject.NULL)
    }

    for ((action, kind) in listOf("lab_rate" to "lab", "bloodbank_rate" to "bloodbank", "provider_rate" to null)) {
        action(action) { c ->
            val uid = c.user().uid
            val id = c.str("id")
            // provider_rate names no kind: the listing it rates is the one that holds the id.
            val k = kind ?: when (id) { in shops -> "pharmacy"; in state.table("ambulances") -> "ambulance"; else -> "chamber" }
            val stars = c.body.optInt("rating")
            if (stars !in 0..5) throw Err(400, "bad_rating", "Rate from 1 to 5", "১ থেকে ৫ দিন")
            val key = "$k:$id:$uid"
            val old = reviews[key]
            reviews[key] = JSONObject().put("reviewId", old?.optString("reviewId") ?: state.newId()).put("kind", k).put("id", id)
                .put("uid", uid).put("rating", if (stars == 0) old?.optInt("rating") ?: 0 else stars)
                .put("comment", c.body.optString("comment").take(300)).put("month", month())
            JSONObject().put("ok", true)
        }
    }

    action("ratings_list") { c ->
        val kind = c.str("kind"); val id = c.str("id")
        val all = of(kind, id).filter { it.optInt("rating") > 0 }
        val offset = c.body.optInt("offset")
        val withText = all.filter { it.optString("comment").isNotBlank() }
        val page = withText.drop(offset).take(10)
        val stars = JSONObject().apply { for (s in 1..5) put(s.toString(), all.count { it.optInt("rating") == s }) }
        JSONObject().put("kind", kind).put("id", id).put("ratingCount", all.size)
            .put("rating", if (all.isEmpty()) 0.0 else all.map { it.optInt("rating") }.average())
            .put("stars", stars).put("comments", withText.size)
            .put("items", JSONArray(page.map {
                JSONObject().put("reviewId", it.optString("reviewId")).put("month", it.optString("month"))
                    .put("rating", it.optInt("rating")).put("comment", it.optString("comment")).put("reply", it.opt("reply") ?: JSONObject.NULL)
            }))
            .put("next", if (offset + page.size < withText.size) offset + page.size else JSONObject.NULL)
            .put("canReply", c.uid?.let { owns(it, kind, id) } == true)
    }

    fun ownedReview(c: Call): JSONObject {
        val kind = c.str("kind"); val id = c.str("id")
        if (!owns(c.user().uid, kind, id)) throw Err(403, "only_owner", "Only the owner can reply", "শুধু মালিক উত্তর দিতে পারেন")
        val rid = c.str("reviewId")
        return of(kind, id).firstOrNull { it.optString("reviewId") == rid }
            ?: throw Err(404, "not_found", "This review is gone", "এই রিভিউ আর নেই")
    }

    action("review_reply_set") { c ->
        val r = ownedReview(c)
        val text = c.str("text").take(300)
        if (Regex("\\d{10,}").containsMatchIn(text.replace(" ", ""))) {
            throw Err(400, "phone_in_text", "No phone numbers in a reply", "উত্তরে ফোন নম্বর লেখা যাবে না")
        }
        val reply = JSONObject().put("id", r.optString("reviewId")).put("text", text).put("month", month())
            .put("edited", r.has("reply") && !r.isNull("reply"))
        r.put("reply", reply)
        JSONObject().put("reply", reply)
    }

    action("review_reply_delete") { c ->
        ownedReview(c).remove("reply")
        JSONObject().put("ok", true)
    }
}


internal fun StubServer.pharmacyOrders() {
    val shops = state.table("pharmacies")
    val rxs = state.table("rx")
    val orders = state.table("rxorders")
    val photoOrders = state.table("rxphotos")
    val sales = state.table("sales")

    fun working(c: Call): JSONObject = pharmacyOf(c).also {
        if (it.optString("status") != "approved") throw Err(403, "not_approved", "Your pharmacy is not approved yet", "আপনার ফার্মেসি এখনো অনুমোদিত হয়নি")
    }
    fun rxByCode(code: String): JSONObject = rxs.values.firstOrNull { it.optString("code") == code.trim() }
        ?: throw Err(404, "rx_not_found", "No prescription with this code", "এই কোডে কোনো প্রেসক্রিপশন নেই")
    /** Medicines of prescription [rxId] that [shop] could not give: its missed list ("missedMeds" by lower-case name
     *  {name, rx: [ids], lastAt}) counts each prescription once, until the shop clears the name. */
    fun missedAdd(shop: JSONObject, rxId: String, names: List<String>) {
        val all = shop.optJSONObject("missedMeds") ?: JSONObject().also { shop.put("missedMeds", it) }
        names.filter { it.isNotBlank() }.forEach { n ->
            val m = all.optJSONObject(n.lowercase()) ?: JSONObject().put("name", n).put("rx", JSONArray()).also { all.put(n.lowercase(), it) }
            val ids = m.getJSONArray("rx")
            if ((0 until ids.length()).none { ids.optString(it) == rxId }) ids.put(rxId)
            m.put("lastAt", System.currentTimeMillis())
        }
    }
    /** Quantity given so far per medicine line. */
    fun given(rx: JSONObject): Map<Int, Int> = objs(rx.optJSONArray("dispensed")).flatMap { objs(it.optJSONArray("items")) }
        .groupBy { it.optInt("i") }.mapValues { (_, l) -> l.sumOf { it.optInt("qty") } }
    /** The prescription as a pharmacy reads it: the medicines with what is needed, given and left. */
    fun pharmView(rx: JSONObject, shopId: String = ""): JSONObject {
        val got = given(rx)
        val marks = rx.optJSONObject("avail")?.optJSONObject(shopId) ?: JSONObject()
        val meds = objs(rx.optJSONArray("medicines")).mapIndexed { i, m ->
            val need = m.optInt("qty").takeIf { it > 0 }
            val g = got[i] ?: 0
            JSONObject().put("i", i).put("name", m.optString("name")).put("form", m.optString("form"))
                .put("dose", m.optString("dose")).put("days", m.optInt("days")).put("strength", m.optString("strength"))
                .put("need", need ?: JSONObject.NULL).put("got", g)
                .put("left", need?.let { maxOf(0, it - g) } ?: JSONObject.NULL)
                .put("done", need != null && g >= need)
                .apply { if (marks.has(i.toString())) put("avail", marks.get(i.toString())).put("mark", marks.get(i.toString())) }
        }
        return JSONObject().put("id", rx.getString("id")).put("code", rx.optString("code")).put("status", rx.optString("status"))
            .put("createdAt", rx.optLong("createdAt")).put("doctor", rx.optJSONObject("doctor") ?: JSONObject())
            .put("patient", rx.optJSONObject("patient") ?: JSONObject()).put("medicines", JSONArray(meds))
            .put("dispensed", rx.optJSONArray("dispensed") ?: JSONArray())
    }
    fun order(c: Call): JSONObject {
        val shop = pharmacyOf(c)
        return (orders[c.str("id")] ?: photoOrders[c.str("id")])?.takeIf { it.optString("pharmacyId") == shop.getString("id") }
            ?: throw Err(404, "not_found", "Order not found", "অর্ডার পাওয়া যায়নি")
    }

    action("rx_pharmacy_home") { c ->
        val shop = working(c)
        val code = shop.optString("shopCode").ifBlank { state.digits(6).also { shop.put("shopCode", it) } }
        val missed = shop.optJSONObject("missedMeds") ?: JSONObject()
        JSONObject().put("shopCode", code).put("online", shop.optJSONObject("onlineSettings") ?: JSONObject().put("enabled", shop.optBoolean("online")))
            .put("hasLocation", shop.optBoolean("hasLocation")).put("delivery", shop.optBoolean("delivery", true))
            .put("freeDeliveryOver", shop.optInt("freeDeliveryOver").takeIf { it > 0 } ?: JSONObject.NULL)
            .put("missed", JSONArray(missed.keys().asSequence().map { k -> missed.getJSONObject(k).let { m ->
                JSONObject().put("k", k).put("name", m.optString("name")).put("count", m.getJSONArray("rx").length()).put("lastAt", m.optLong("lastAt"))
            } }.toList()))
    }
    action("rx_pharmacy_online_set") { c ->
        val shop = working(c)
        val s = JSONObject().put("enabled", c.body.optBoolean("enabled")).put("radiusKm", c.body.optInt("radiusKm", 3))
            .put("fee", c.body.optString("fee")).put("note", c.body.optString("note"))
        shop.put("onlineSettings", s).put("online", s.getBoolean("enabled")).put("deliveryFee", s.getString("fee"))
        JSONObject(s.toString())
    }
    action("rx_missed_clear") { c ->
        val missed = working(c).optJSONObject("missedMeds")
        // Without a name, the whole list is cleared.
        if (c.body.has("k")) missed?.remove(c.body.optString("k")) else missed?.keys()?.asSequence()?.toList()?.forEach { missed.remove(it) }
        JSONObject().put("ok", true)
    }
    action("rx_orders_pharmacy") { c ->
        val shop = working(c)
        val mode = c.body.optString("mode").ifBlank { null }
        // Photo orders (a photo of a paper prescription) stand in the same queue, without the photo itself.
        val photos = photoOrders.values.map { o -> JSONObject(o.toString()).put("photo", true).put("mode", "online").apply { remove("uid") } }
        val items = (orders.values.map { o -> JSONObject(o.toString()).apply { remove("patientUid"); remove("rxId") } } + photos)
            .filter { it.optString("pharmacyId") == shop.getString("id") && (mode == null || it.optString("mode").ifBlank { "shop" } == mode) }
            .sortedByDescending { it.optLong("createdAt") }
        JSONObject().put("items", JSONArray(items))
    }
    action("rx_order_update") { c ->
        val o = order(c)
        val to = c.str("status")
        val from = o.optString("status")
        // A shop order goes sent -> ready (to pick up); an online one sent -> accepted -> ready -> out.
        val next = mapOf("sent" to setOf("accepted", "declined", "ready", "cancelled"), "accepted" to setOf("ready", "out", "cancelled"),
            "ready" to setOf("out", "done", "delivered", "cancelled"), "out" to setOf("delivered", "done", "cancelled"))
        if (to !in next[from].orEmpty()) throw Err(409, "order_state", "This order has already moved on", "এই অর্ডার আগেই এগিয়ে গেছে")
        if (to == "declined" && c.body.optString("reason").isBlank()) throw Err(400, "reason", "Say why", "কারণ লিখুন")
        o.put("status", to).put("updatedAt", System.currentTimeMillis())
        if (from == "sent" && to in setOf("accepted", "ready")) o.put("takenAt", o.getLong("updatedAt"))
        listOf("reason", "price", "eta").forEach { k -> c.body.optString(k).takeIf { it.isNotBlank() }?.let { o.put(k, it) } }
        c.body.optJSONArray("missing")?.takeIf { it.length() > 0 }?.let { m ->
            val meds = rxs[o.optString("rxId")]?.optJSONArray("medicines")
            val names = (0 until m.length()).map { meds?.optJSONObject(m.optInt(it))?.optString("name").orEmpty() }
            o.put("missed", JSONArray(names))
            missedAdd(pharmacyOf(c), o.optString("rxId"), names)
        }
        if (to == "out" || to == "delivered") o.put("askGot", true)
        o.optString("patientUid").ifBlank { o.optString("uid") }.takeIf { it.isNotBlank() }?.let {
            state.notice(it, "${o.optString("pharmacyName")}: your order is $to", "${o.optString("pharmacyName")}: আপনার অর্ডার $to",
                JSONObject().put("type", "rx_order").put("id", o.getString("id")))
        }
        JSONObject().put("ok", true).put("status", to)
    }
    action("rx_pharmacy_open") { c ->
        working(c)
        val rx = rxByCode(c.str("code"))
        if (rx.optString("status") == "cancelled") throw Err(409, "cancelled", "This prescription was cancelled", "এই প্রেসক্রিপশন বাতিল হয়েছে")
        codeOpened(rx, "pharmacy", pharmacyOf(c).optString("name"))
        JSONObject().put("item", pharmView(rx, pharmacyOf(c).getString("id")))
    }
    // The shop marks a medicine as in stock, out of stock or unknown (null) for this prescription.
    action("rx_avail_set") { c ->
        val shopId = working(c).getString("id")
        val rx = rxByCode(c.str("code"))
        val all = rx.optJSONObject("avail") ?: JSONObject().also { rx.put("avail", it) }
        val mine = all.optJSONObject(shopId) ?: JSONObject().also { all.put(shopId, it) }
        objs(c.body.optJSONArray("marks")).forEach { m ->
            if (m.isNull("avail")) mine.remove(m.optInt("i").toString()) else mine.put(m.optInt("i").toString(), m.optString("avail"))
        }
        JSONObject().put("item", pharmView(rx, shopId))
    }
    // A patient finds a shop by the code on its QR poster.
    action("rx_shop_find") { c ->
        c.user()
        val p = shops.values.firstOrNull { it.optString("shopCode") == c.str("code").trim() && it.optString("status") == "approved" }
            ?: throw Err(404, "shop_not_found", "No shop with this code", "এই কোডে কোনো দোকান নেই")
        JSONObject().put("item", JSONObject().put("id", p.getString("id")).put("name", p.optString("name"))
            .put("address", p.optString("address")).put("phone", p.optString("phone")).put("online", p.optBoolean("online"))
            .put("deliveryFee", p.optString("deliveryFee")).put("closedUntil", p.optLong("closedUntil"))
            .put("freeDeliveryOver", p.optInt("freeDeliveryOver").takeIf { it > 0 } ?: JSONObject.NULL))
    }
    action("rx_dispense") { c ->
        val shop = working(c)
        val rx = rxByCode(c.str("code"))
        if (rx.optString("status") == "cancelled") throw Err(409, "cancelled", "This prescription was cancelled", "এই প্রেসক্রিপশন বাতিল হয়েছে")
        val meds = rx.optJSONArray("medicines") ?: JSONArray()
        val items = objs(c.body.optJSONArray("items")).filter { it.optInt("qty") > 0 }
        val missing = c.body.optJSONArray("missing")?.let { m -> (0 until m.length()).map { m.optInt(it) } }.orEmpty()
        if (items.isEmpty() && missing.isEmpty()) throw Err(400, "nothing", "Nothing was given", "কিছুই দেওয়া হয়নি")
        if ((items.map { it.optInt("i") } + missing).any { it !in 0 until meds.length() }) throw Err(400, "bad_line", "No such medicine on the prescription")
        // Medicines the shop doesn't have are told to the patient on the shop's order.
        if (missing.isNotEmpty()) {
            missedAdd(shop, rx.getString("id"), missing.map { meds.optJSONObject(it)?.optString("name").orEmpty() })
            orders.values.filter { it.optString("rxId") == rx.getString("id") && it.optString("pharmacyId") == shop.getString("id") }
                .forEach { o -> o.put("missed", JSONArray(missing.map { meds.optJSONObject(it)?.optString("name").orEmpty() })) }
        }
        // A save that only tells what is missing adds no dispensing.
        if (items.isEmpty()) return@action JSONObject().put("item", pharmView(rx, shop.getString("id")))
        val at = System.currentTimeMillis()
        val row = JSONObject().put("name", shop.optString("name")).put("pharmacyId", shop.getString("id")).put("at", at)
            .put("items", JSONArray(items))
        rx.put("dispensed", (rx.optJSONArray("dispensed") ?: JSONArray()).put(row))
        // The shop's open order for this prescription is done once something was given.
        orders.values.filter { it.optString("rxId") == rx.getString("id") && it.optString("pharmacyId") == shop.getString("id") &&
            it.optString("status") in setOf("sent", "accepted", "ready", "out") }.forEach { it.put("status", "done").put("dispensedAt", at) }
        JSONObject().put("item", pharmView(rx, shop.getString("id")))
    }

    // ---- the pharmacist's books: a dispensed prescription as a sale ----
    fun dispensing(shop: JSONObject, code: String, at: Long): Pair<JSONObject, JSONObject> {
        val rx = rxByCode(code)
        val d = objs(rx.optJSONArray("dispensed")).firstOrNull { it.optLong("at") == at && it.optString("pharmacyId") == shop.getString("id") }
            ?: throw Err(404, "not_found", "No such dispensing", "এমন বিতরণ নেই")
        return rx to d
    }
    fun recorded(shop: JSONObject, code: String, at: Long) =
        sales.values.any { it.optString("shopId") == shop.getString("id") && it.optString("rxCode") == code && it.optLong("at") == at }
    action("books_rx_preview") { c ->
        val shop = working(c)
        val (rx, d) = dispensing(shop, c.str("code"), c.body.optLong("at"))
        val meds = rx.optJSONArray("medicines") ?: JSONArray()
        val lines = objs(d.optJSONArray("items")).map {
            val m = meds.optJSONObject(it.optInt("i")) ?: JSONObject()
            val name = it.optJSONObject("given")?.optString("name")?.ifBlank { null } ?: m.optString("name")
            // The shop's product of that name, with its stock and price (RxSaleLine), as the counter's search finds it.
            val item = state.table("shopItems").values.firstOrNull { s -> s.optString("shopId") == shop.getString("id") && s.optString("name").equals(name, true) }
            JSONObject().put("i", it.optInt("i")).put("name", name).put("qty", it.optInt("qty").toDouble())
                .put("unitPrice", item?.let { s -> num(s, "price") } ?: JSONObject.NULL).put("unitDisc", 0.0)
                .apply { if (item != null) put("itemId", item.getString("id")).put("stockQty", num(item, "qty") ?: JSONObject.NULL)
                    .put("unit", item.optString("unit")).put("perStrip", item.optInt("perStrip")).put("perBox", item.optInt("perBox")) }
        }
        JSONObject().put("code", rx.optString("code")).put("at", d.optLong("at")).put("source", "rx")
            .put("recorded", recorded(shop, rx.optString("code"), d.optLong("at"))).put("lines", JSONArray(lines))
    }
    // A counter sale (shop/sale's CounterSale): the lines as sent; each stock line's units come off shopItems.
    fun counterSale(shop: JSONObject, c: Call): JSONObject {
        val items = state.table("shopItems")
        val sent = objs(c.body.optJSONArray("lines"))
        if (sent.isEmpty()) throw Err(400, "bad_request", "Add at least one product", "অন্তত একটি পণ্য দিন")
        // In stock mode (lines carry a mode) nothing is booked while a stock line wants more than the
        // shelf holds, or an expired product without expiredOk: the lines come back as SaleStockRule reads them.
        val month = "%tY-%<tm".format(System.currentTimeMillis())
        val wanted = HashMap<String, Double>()
        sent.filter { it.optString("mode") == "stock" }.forEach { l ->
            items[l.optString("itemId")]?.let { wanted.merge(it.getString("id"), l.optDouble("qty", 0.0) * packPer(it, l.optString("pack")), Double::plus) }
        }
        val conflicts = sent.mapIndexedNotNull { i, l ->
            val it = items[l.optString("itemId")]?.takeIf { l.optString("mode") == "stock" } ?: return@mapIndexedNotNull null
            val expiry = it.optString("expiry").take(7)
            when {
                !it.isNull("qty") && wanted.getValue(it.getString("id")) > it.optDouble("qty") + 1e-4 ->
                    JSONObject().put("idx", i).put("code", "stock_short").put("available", it.optDouble("qty"))
                !l.optBoolean("expiredOk") && expiry.length == 7 && expiry < month ->
                    JSONObject().put("idx", i).put("code", "stock_expired").put("expiry", expiry)
                else -> null
            }
        }
        if (conflicts.isNotEmpty()) {
            throw Err(409, conflicts[0].getString("code"), "The stock has changed", "স্টক বদলেছে", JSONObject().put("lines", JSONArray(conflicts)))
        }
        val short = JSONArray()
        val lines = sent.map { l ->
            val it = items[l.optString("itemId")]?.takeIf { i -> i.optString("shopId") == shop.getString("id") }
            val per = it?.let { i -> packPer(i, l.optString("pack")) } ?: 1
            val qty = l.optDouble("qty", 0.0)
            if (it != null && l.optString("mode") != "nostock" && !it.isNull("qty")) {
                val left = it.optDouble("qty") - qty * per
                if (left < 0) short.put(it.getString("id"))
                moveStock(it, "sale", -qty * per - left.coerceAtMost(0.0), c)
            }
            JSONObject(l.toString()).put("per", per).put("net", qty * (l.optDouble("unitPrice", 0.0) - l.optDouble("unitDisc", 0.0)))
        }
        val gross = lines.sumOf { it.optDouble("net") }
        val bd = c.body.optJSONObject("billDisc")
        val net = (if (bd == null) gross else if (bd.optString("type") == "pct") gross * (1 - bd.optDouble("v") / 100) else gross - bd.optDouble("v")).coerceAtLeast(0.0)
        val id = state.newId()
        val now = System.currentTimeMillis()
        sales[id] = JSONObject().put("id", id).put("shopId", shop.getString("id")).put("source", c.body.optString("source", "counter"))
            .put("at", now).put("lines", JSONArray(lines)).put("total", net).put("createdAt", now)
        return JSONObject().put("id", id).put("sale", JSONObject().put("id", id).put("totals", JSONObject().put("gross", gross).put("net", net)))
            .put("stockShort", short)
    }
    action("books_sale_add") { c ->
        val shop = working(c)
        val rxRef = c.body.optJSONObject("rx") ?: return@action counterSale(shop, c)
        val (rx, d) = dispensing(shop, rxRef.optString("code"), rxRef.optLong("at"))
        if (recorded(shop, rx.optString("code"), d.optLong("at"))) {
            throw Err(409, "already_recorded", "This sale is already in your books", "এই বিক্রি আগেই হিসাবে আছে")
        }
        val sent = objs(c.body.optJSONArray("lines")).associateBy { it.optInt("i") }
        // Each dispensed line at the price the pharmacist set; a line without a price counts nothing.
        val lines = objs(d.optJSONArray("items")).map { it ->
            val price = sent[it.optInt("i")]?.takeIf { l -> l.has("unitPrice") }?.optDouble("unitPrice") ?: 0.0
            val mode = sent[it.optInt("i")]?.optString("mode").orEmpty()
            // A line served from the shop's stock comes off the shelf, as a counter sale's does.
            state.table("shopItems")[sent[it.optInt("i")]?.optString("itemId").orEmpty()]?.takeIf { s -> mode != "nostock" && !s.isNull("qty") &&
                s.optString("shopId") == shop.getString("id") }?.let { s -> moveStock(s, "sale", -it.optInt("qty").toDouble(), c) }
            JSONObject().put("i", it.optInt("i")).put("qty", it.optInt("qty")).put("unitPrice", price).put("mode", mode)
                .put("itemId", sent[it.optInt("i")]?.optString("itemId").orEmpty())
        }
        val id = state.newId()
        sales[id] = JSONObject().put("id", id).put("shopId", shop.getString("id")).put("source", "rx").put("rxCode", rx.optString("code"))
            .put("at", d.optLong("at")).put("lines", JSONArray(lines))
            .put("total", lines.sumOf { it.optInt("qty") * it.optDouble("unitPrice") }).put("createdAt", System.currentTimeMillis())
        JSONObject().put("id", id)
    }
    action("books_today") { c ->
        val shop = working(c)
        val dayStart = Calendar.getInstance(DHAKA_TZ).apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        val today = sales.values.filter { it.optString("shopId") == shop.getString("id") && it.optLong("createdAt") >= dayStart }
        // The shelf's low and expiring (within 60 days) products, as the accounts report lists them.
        val shelf = state.table("shopItems").values.filter { it.optString("shopId") == shop.getString("id") && (num(it, "qty") ?: 0.0) > 0 }
        JSONObject().put("sales", today.size).put("net", today.sumOf { it.optDouble("total") }).put("profit", today.sumOf { profitOf(it, objs(it.optJSONArray("lines"))) })
            .put("low", state.table("shopItems").values.count { it.optString("shopId") == shop.getString("id") && shownItem(it).optBoolean("low") })
            .put("expiring", shelf.count { (expDays(it.optString("expiry").take(7)) ?: Long.MAX_VALUE) <= 60 }).put("priced", today.any { it.optDouble("total") > 0 })
    }
}
