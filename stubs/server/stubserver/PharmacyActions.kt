/*
 * Pharmacy and public-listing calls on the stub server (stubs/server, a stand-in for the app's
 * backend): what pharmacy/Pharmacies, pharmacy/MedFind and listings/RateApi + RatingsApi post.
 *
 * Written here: table "pharmacies" {id, ownerUid, name, licenseNo, phone, district, upazilaId,
 * address, lat, lng, hasLocation, open24, openAt, closeAt, closedDays, delivery, deliveryNote,
 * discount, discountMin, freeDeliveryOver, discountNote, status, online, findOff, calls, rating,
 * ratingCount, aspects} (rx's Prescriptions.kt reads it), "medFinds" {id, uid, drug, district,
 * upazilaId, qty, unit, open, notified, answers {pharmacyId: {haveQty | dismiss}}, createdAt},
 * "pharmacyRates" by pharmacyId:uid, and "reviews" {kind, id, uid, rating, comment, month, reply}.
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
private fun openNow(p: JSONObject, now: Long = System.currentTimeMillis()): Boolean {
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

internal fun StubServer.pharmacyActions() {
    val shops = state.table("pharmacies")
    val finds = state.table("medFinds")
    val rates = state.table("pharmacyRates")
    val reviews = state.table("reviews")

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
        JSONObject().put("pharmacy", one?.let(::shown) ?: JSONObject.NULL).put("pharmacies", JSONArray(list.map(::shown)))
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
        JSONObject().put("id", p.getString("id")).put("pending", p.optString("status") == "pending")
            .put("changePending", false)
    }

    action("pharmacies") { c ->
        val b = c.body
        val district = b.optString("district")
        if (district.isBlank() && b.isNull("lat")) return@action JSONObject().put("items", JSONArray()).put("needArea", true)
        var list = shops.values.filter { it.optString("status") == "approved" || it.optString("status").isBlank() }
            .filter { district.isBlank() || it.optString("district") == district }
            .filter { b.isNull("upazilaId") || it.opt("upazilaId")?.toString() == b.opt("upazilaId").toString() }
            .filter { !b.optBoolean("openNow") || openNow(it) }
            .filter { !b.optBoolean("open24") || it.optBoolean("open24") }
            .filter { !b.optBoolean("delivery") || it.optBoolean("delivery") }
            .filter { b.optString("mode") != "online" || it.optBoolean("online") }
        if (b.optString("sort") == "rating") list = list.sortedByDescending { it.optDouble("rating", 0.0) }
        JSONObject().put("items", JSONArray(list.map(::shown))).put("needArea", false)
    }

    action("pharmacy_called") { c ->
        val p = shops[c.str("id")] ?: throw Err(404, "not_found", "This shop is not listed", "এই দোকানটি তালিকায় নেই")
        p.put("calls", p.optInt("calls") + 1)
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
        p.put("status", if (c.body.optBoolean("approve")) "approved" else "rejected")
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
        p.put("calls", p.optInt("calls") + 1)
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
            val k = kind ?: c.body.optString("kind").ifBlank { "chamber" }
            val id = c.str("id")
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
            .put("canReply", kind == "pharmacy" && shops[id]?.optString("ownerUid") == c.uid)
    }

    fun ownedReview(c: Call): JSONObject {
        val kind = c.str("kind"); val id = c.str("id")
        val owner = state.table(if (kind == "pharmacy") "pharmacies" else "${kind}s")[id]?.optString("ownerUid")
        if (owner == null || owner != c.user().uid) throw Err(403, "only_owner", "Only the owner can reply", "শুধু মালিক উত্তর দিতে পারেন")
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
