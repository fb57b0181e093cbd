/*
 * Lab calls on the stub server (stubs/server, a stand-in for the app's backend): what a lab's own
 * people post from rx/RxNet's lab calls (the lab, its orders, code preview and opening, report forms,
 * reports, home visits), lab/LabSetupNet (prices, own ranges, the test catalogue), lab/LabCollectorNet
 * (home sample collectors) and labstock/LabStockNet (consumables: goods, lots, moves, purchases,
 * suppliers and their payments). Every row carries the labId it belongs to.
 *
 * Read from other parts: table "labs" {id, ownerUid, name, homeCollection, ...}, table "staff"
 * {kind: "lab", bizId, uid, name, status: "active", set, perms: [...]} keyed by staff id, and
 * table "rxlaborders" (lab orders as rx's Prescriptions.kt writes them: RxNet.labOrder's shape plus labId), table "rx"
 * (prescriptions, looked up by code), "rxreviews" (the prescribing doctor reads an order once its review is
 * paid; a report's first send starts the review through Prescriptions.kt's reviewFor). The finder (labs),
 * public prices and listing_viewed (a row's "views", any listing kind) answer the patient. Written here: "labs" (lab_save), orders opened at the counter, "labPrices"
 * and "labRanges" by labId, "labStockItems", "labStockLots", "labStockMoves", "labStockPurchases",
 * "labStockSuppliers", "labStockPays", and an order's "collector".
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min

private val DHAKA = TimeZone.getTimeZone("Asia/Dhaka")
private const val DAY_MS = 24 * 3_600_000L
private const val UNDO_MS = 7 * DAY_MS
private const val PAGE = 20

private fun pair(lo: Double?, hi: Double?) = JSONArray().put(lo ?: JSONObject.NULL).put(hi ?: JSONObject.NULL)

private fun param(key: String, name: String, unit: String, r: JSONArray? = null, m: JSONArray? = null,
    f: JSONArray? = null, options: List<String> = emptyList()) = JSONObject().put("key", key).put("name", name)
    .put("unit", unit).put("r", r).put("m", m).put("f", f).put("options", JSONArray(options))

private fun test(code: String, name: String, bn: String, aliases: List<String>, vararg params: JSONObject, hidden: Boolean = false) =
    JSONObject().put("code", code).put("name", name).put("bn", bn).put("aliases", JSONArray(aliases))
        .put("hidden", hidden).put("params", JSONArray(params.toList()))

/** The test catalogue labtests_get answers with. */
private val CATALOGUE = listOf(
    test("cbc", "Complete Blood Count", "সিবিসি", listOf("CBC", "Blood count"),
        param("hb", "Haemoglobin", "g/dL", m = pair(13.0, 17.0), f = pair(12.0, 15.0)),
        param("wbc", "WBC", "×10⁹/L", r = pair(4.0, 11.0)),
        param("plt", "Platelets", "×10⁹/L", r = pair(150.0, 400.0))),
    test("fbs", "Fasting Blood Sugar", "খালি পেটে সুগার", listOf("FBS", "Sugar"),
        param("glucose", "Glucose", "mmol/L", r = pair(3.9, 5.6))),
    test("hba1c", "HbA1c", "এইচবিএওয়ানসি", listOf("A1c"), param("hba1c", "HbA1c", "%", r = pair(4.0, 5.6))),
    test("lipid", "Lipid Profile", "লিপিড প্রোফাইল", listOf("Cholesterol"),
        param("chol", "Total cholesterol", "mg/dL", r = pair(null, 200.0)),
        param("tg", "Triglyceride", "mg/dL", r = pair(null, 150.0))),
    test("urine_re", "Urine R/E", "প্রস্রাব পরীক্ষা", listOf("Urine routine"),
        param("protein", "Protein", "", options = listOf("Nil", "Trace", "+", "++"))),
    test("widal", "Widal Test", "ভিডাল", emptyList(), param("to", "TO", "", options = listOf("1:80", "1:160")), hidden = true),
).associateBy { it.getString("code") }


private fun dhaka(ms: Long): Calendar = Calendar.getInstance(DHAKA).apply { timeInMillis = ms }

/** "yyyyMMdd" in Dhaka time, as LabStockText.day reads it. */
private fun dayKey(ms: Long) = dhaka(ms).let { "%04d%02d%02d".format(it[Calendar.YEAR], it[Calendar.MONTH] + 1, it[Calendar.DAY_OF_MONTH]) }

/** "yyyy-MM" in Dhaka time, the form lot expiries are written in. */
private fun monthKey(ms: Long) = dhaka(ms).let { "%04d-%02d".format(it[Calendar.YEAR], it[Calendar.MONTH] + 1) }


/** A copy of lab order [o] with its bill (Money.kt's lab_bill_create names the order as refId): its id and what it asks. */
internal fun StubServer.withBill(o: JSONObject): JSONObject {
    val inv = state.table("invoices").values.firstOrNull {
        it.optString("refType") == "lab_order" && it.optString("refId") == o.optString("id") && it.optString("status") != "void" }
    return JSONObject(o.toString()).apply {
        if (inv != null) put("invoiceId", inv.getString("id")).put("bill", JSONObject().put("total", inv.optDouble("total"))
            .put("paid", inv.optDouble("paid")).put("due", inv.optDouble("due")))
    }
}

internal fun StubServer.labs() {
    val labsT = state.table("labs")
    val staffT = state.table("staff")
    val orders = state.table("rxlaborders")
    val prices = state.table("labPrices")
    val ranges = state.table("labRanges")
    val items = state.table("labStockItems")
    val lots = state.table("labStockLots")
    val moves = state.table("labStockMoves")
    val purchases = state.table("labStockPurchases")
    val suppliers = state.table("labStockSuppliers")
    val pays = state.table("labStockPays")

    class Who(val lab: JSONObject, val uid: String, val staffId: String?, val name: String, val perms: Set<String>?) {
        val labId: String get() = lab.getString("id")

        /** The owner may do everything; staff only what their ticks allow. */
        fun need(perm: String): Who = also {
            if (perms != null && perm !in perms) {
                throw Err(403, "not_allowed", "You don't have permission for this", "এটার অনুমতি আপনার নেই")
            }
        }
    }

    fun who(c: Call): Who {
        val user = c.user()
        // The owner's lab named by shopId when several (ShopSel), else the first.
        labsT.values.filter { it.optString("ownerUid") == user.uid }
            .let { mine -> mine.firstOrNull { it.optString("id") == c.body.optString("shopId") } ?: mine.firstOrNull() }?.let {
            return Who(it, user.uid, null, user.profile.optString("name"), null)
        }
        val row = staffT.entries.firstOrNull { (_, s) ->
            s.optString("kind") == "lab" && s.optString("uid") == user.uid && s.optString("status") == "active"
        }
        val lab = row?.let { labsT[it.value.optString("bizId")] }
            ?: throw Err(404, "no_lab", "Register your lab first", "আগে আপনার ল্যাব নিবন্ধন করুন")
        val perms = row.value.optJSONArray("perms")?.let { a -> (0 until a.length()).map(a::optString).toSet() } ?: emptySet()
        return Who(lab, user.uid, row.key, row.value.optString("name"), perms)
    }

    fun mine(table: MutableMap<String, JSONObject>, w: Who, id: String, en: String, bn: String): JSONObject =
        table[id]?.takeIf { it.optString("labId") == w.labId } ?: throw Err(404, "not_found", en, bn)

    fun row(table: MutableMap<String, JSONObject>, w: Who): JSONObject {
        val now = System.currentTimeMillis()
        return JSONObject().put("id", state.newId()).put("labId", w.labId).put("at", now).put("day", dayKey(now))
            .also { table[it.getString("id")] = it }
    }

    // ── prices, own ranges, the catalogue ──

    fun priceList(w: Who): JSONObject {
        val p = prices[w.labId] ?: JSONObject().put("items", JSONArray())
        return JSONObject(p.toString()).put("homeCollection", w.lab.optBoolean("homeCollection"))
    }

    action("labtests_get") { c ->
        who(c)
        JSONObject().put("tests", JSONArray(CATALOGUE.values))
    }

    action("lab_prices_get") { c -> priceList(who(c)).put("kept", JSONArray()) }

    // Rows with a code take their name from the catalogue; a code the catalogue no longer has is
    // kept as the lab's own test under its name, and named in "kept".
    action("lab_prices_set") { c ->
        val w = who(c).need("prices")
        val kept = JSONArray()
        val rows = objs(c.body.optJSONArray("items")).map { x ->
            val name = x.optString("name").trim()
            val price = x.optInt("price", -1)
            if (x.isNull("price") || price !in 1..200_000) {
                throw Err(400, "bad_price", "$name: check the price", "$name: দাম দেখে নিন")
            }
            val code = x.optString("code").takeIf { !x.isNull("code") && it.isNotBlank() }
            val t = code?.let { CATALOGUE[it] }
            if (code != null && t == null) kept.put(name)
            if (t == null && name.isEmpty()) throw Err(400, "bad_name", "Write the test's name", "পরীক্ষার নাম লিখুন")
            JSONObject().put("code", t?.getString("code")).put("name", t?.getString("name") ?: name).put("price", price)
                .put("tat", x.optString("tat").trim()).put("on", x.optBoolean("on", true))
                .put("hidden", t?.optBoolean("hidden") ?: false)
        }
        val old = prices[w.labId] ?: JSONObject()
        fun whole(k: String, top: Int): Any? = if (!c.body.has(k)) old.opt(k) else if (c.body.isNull(k)) null
            else c.body.optInt(k, -1).takeIf { it in 0..top }
                ?: throw Err(400, "bad_$k", "Check the discount and home fee", "ছাড় আর বাসার চার্জ দেখে নিন")
        prices[w.labId] = JSONObject().put("items", JSONArray(rows)).put("discountPct", whole("discountPct", 90))
            .put("homeFee", whole("homeFee", 5000)).put("updatedAt", System.currentTimeMillis())
        priceList(w).put("kept", kept)
    }

    // Another of the owner's labs' whole price list (tests, discount, home fee) into this untouched one.
    action("lab_prices_copy") { c ->
        val w = who(c).need("prices")
        val from = labsT[c.str("fromShopId")]?.takeIf { it.optString("ownerUid") == w.uid && it.getString("id") != w.labId }
            ?: throw Err(404, "not_found", "No such lab of yours", "আপনার এমন ল্যাব নেই")
        if ((prices[w.labId]?.optJSONArray("items")?.length() ?: 0) > 0) {
            throw Err(409, "shop_not_empty", "This lab already has prices", "এই ল্যাবে আগেই দাম আছে")
        }
        val list = prices[from.getString("id")] ?: JSONObject().put("items", JSONArray())
        prices[w.labId] = JSONObject(list.toString()).put("updatedAt", System.currentTimeMillis())
        JSONObject().put("copied", list.getJSONArray("items").length())
    }

    // ── the patient's side: the lab finder, a lab's public prices, view counts ──

    /** The tests a lab offers the public: those turned on and not hidden. */
    fun offered(labId: String) = objs(prices[labId]?.optJSONArray("items")).filter { it.optBoolean("on", true) && !it.optBoolean("hidden") }

    action("labs") { c ->
        val b = c.body
        JSONObject().put("items", JSONArray(listed(labsT.values, b).filter { !b.optBoolean("homeCollection") || it.optBoolean("homeCollection") }.map { l ->
            val p = prices[l.getString("id")]
            val on = offered(l.getString("id"))
            JSONObject(l.toString()).apply { remove("docs") }.put("openNow", openNow(l)).put("prices", if (on.isEmpty()) null else
                JSONObject().put("count", on.size).put("from", on.minOf { it.optInt("price") })
                    .put("discountPct", p?.opt("discountPct")).put("homeFee", p?.opt("homeFee")))
        }))
    }

    action("lab_prices_public") { c ->
        val id = c.str("labId")
        if (listed(listOfNotNull(labsT[id]), JSONObject()).isEmpty()) throw Err(404, "not_found", "This lab is not listed", "এই ল্যাবটি তালিকায় নেই")
        val p = prices[id]
        JSONObject().put("prices", if (p == null) null else JSONObject().put("items", JSONArray(offered(id).map {
            JSONObject().put("code", it.opt("code")).put("name", it.optString("name")).put("price", it.optInt("price")).put("tat", it.optString("tat"))
        })).put("discountPct", p.opt("discountPct")).put("homeFee", p.opt("homeFee")))
    }

    // A listing's views, as biz_counters reads them back on the row.
    action("listing_viewed") { c ->
        val row = state.table(bizTable(c.str("kind")))[c.str("id")] ?: throw Err(404, "not_found", "This listing is gone", "এই তালিকাটি আর নেই")
        row.put("views", row.optInt("views") + 1)
        JSONObject().put("ok", true)
    }

    action("lab_ranges_get") { c -> JSONObject().put("ranges", ranges[who(c).labId]?.optJSONArray("ranges") ?: JSONArray()) }

    action("lab_ranges_set") { c ->
        val w = who(c).need("prices")
        val list = objs(c.body.optJSONArray("ranges")).onEach { r ->
            val params = objs(CATALOGUE[r.optString("code")]?.optJSONArray("params"))
            if (params.none { it.optString("key") == r.optString("key") }) {
                throw Err(400, "bad_range", "This test is not in the list", "এই পরীক্ষা তালিকায় নেই")
            }
            val lo = num(r, "low"); val hi = num(r, "high")
            if (lo != null && hi != null && lo > hi) throw Err(400, "bad_range", "Low is above high", "নিম্নসীমা উচ্চসীমার বেশি")
        }
        ranges[w.labId] = JSONObject().put("ranges", JSONArray(list))
        JSONObject().put("ok", true)
    }

    // ── home sample collectors ──

    fun order(w: Who, id: String) = mine(orders, w, id, "This request no longer exists", "এই অনুরোধটি আর নেই")

    /** The patient hears that the report was sent. */
    fun reportSent(o: JSONObject) = o.optString("patientUid").takeIf { it.isNotBlank() }?.let {
        state.notice(it, "Your report from ${o.optString("labName")} is ready", "${o.optString("labName")} থেকে আপনার রিপোর্ট এসেছে",
            JSONObject().put("type", "lab_order").put("id", o.getString("id")))
    }

    action("lab_collectors") { c ->
        val w = who(c).need("requests")
        JSONObject().put("items", JSONArray(staffT.filter { (_, s) ->
            s.optString("kind") == "lab" && s.optString("bizId") == w.labId && s.optString("status") == "active" &&
                (s.optString("set") == "collector" || s.optJSONArray("perms")?.toString()?.contains("\"home_visit\"") == true)
        }.map { (id, s) -> JSONObject().put("staffId", id).put("name", s.optString("name")) }))
    }

    action("lab_collector_set") { c ->
        val w = who(c).need("requests")
        val o = order(w, c.str("id"))
        val h = o.optJSONObject("home")
        if (h == null || o.optString("status") != "sent" || o.optJSONObject("collector")?.has("collectedAt") == true) {
            throw Err(409, "visit_closed", "This home visit can't be changed now", "এই বাসার ভিজিট এখন বদলানো যায় না")
        }
        val staffId = c.body.optString("staffId").takeIf { !c.body.isNull("staffId") && it.isNotBlank() }
        if (staffId == null) {
            o.remove("collector")
        } else {
            val s = staffT[staffId]?.takeIf { it.optString("bizId") == w.labId && it.optString("status") == "active" }
                ?: throw Err(404, "no_staff", "This collector is not on your team", "এই কর্মী আপনার দলে নেই")
            o.put("collector", JSONObject().put("staffId", staffId).put("name", s.optString("name")))
            state.notice(s.optString("uid"), "A home sample to collect: ${o.optString("patientName")}",
                "বাসা থেকে নমুনা আনতে হবে: ${o.optString("patientName")}",
                JSONObject().put("type", "collector_visit").put("id", o.getString("id")))
        }
        JSONObject().put("ok", true).put("collector", o.opt("collector"))
    }

    /** An order as its collector sees it: address and phone only while the visit is open. */
    fun visit(o: JSONObject): JSONObject {
        val h = JSONObject((o.optJSONObject("home") ?: JSONObject()).toString())
        val taken = o.optJSONObject("collector")?.optLong("collectedAt", 0L)?.takeIf { it > 0 }
        val day = dayKey(h.optLong("visitDate").takeIf { it > 0 } ?: h.optLong("date"))
        val seg = when {
            taken != null || o.optString("status") != "sent" || h.optString("status") == "declined" -> "done"
            day > dayKey(System.currentTimeMillis()) -> "ahead"
            else -> "today"
        }
        if (seg == "done") listOf("address", "phone", "note").forEach { h.put(it, "") }
        return JSONObject().put("id", o.getString("id")).put("patientName", o.optString("patientName"))
            .put("patientAge", o.opt("patientAge")).put("patientGender", o.optString("patientGender"))
            .put("tests", o.optJSONArray("tests") ?: JSONArray()).put("status", o.optString("status"))
            .put("seg", seg).put("home", h).put("collectedAt", taken)
    }

    fun myVisits(c: Call): List<JSONObject> {
        val w = who(c)
        return orders.values.filter {
            it.optString("labId") == w.labId && it.optJSONObject("home") != null &&
                it.optJSONObject("collector")?.optString("staffId").let { s -> s != null && s == w.staffId }
        }
    }

    action("collector_visits") { c ->
        val since = System.currentTimeMillis() - 30 * DAY_MS
        JSONObject().put("items", JSONArray(myVisits(c).map(::visit).filter {
            it.getString("seg") != "done" || (it.optLong("collectedAt", 0).takeIf { t -> t > 0 } ?: Long.MAX_VALUE) >= since
        }))
    }

    action("collector_sample_taken") { c ->
        val id = c.str("id")
        val o = myVisits(c).firstOrNull { it.getString("id") == id }
            ?: throw Err(404, "not_found", "This visit is not yours", "এই ভিজিট আপনার নয়")
        if (visit(o).getString("seg") == "done") {
            throw Err(409, "visit_closed", "No need to collect this any more", "এই নমুনা আর আনতে হবে না")
        }
        val now = System.currentTimeMillis()
        o.getJSONObject("collector").put("collectedAt", now)
        o.put("status", "received").put("receivedAt", now)
        JSONObject().put("item", visit(o))
    }

    // ── the lab itself, its orders and reports (lab/LabPanelKt and rx/RxNet's lab calls) ──

    fun strs(a: JSONArray?): List<String> = if (a == null) emptyList() else
        (0 until a.length()).map { a.optJSONObject(it)?.optString("name") ?: a.optString(it) }.filter { it.isNotBlank() }

    action("lab_me") { c ->
        val user = c.user()
        // The owner's labs, the one named by shopId (ShopSel) first, as pharmacy_me gives pharmacies.
        val mine = labsT.values.filter { it.optString("ownerUid") == user.uid }
        val own = mine.firstOrNull { it.optString("id") == c.body.optString("shopId") } ?: mine.firstOrNull()
        if (own != null) return@action JSONObject().put("lab", own).put("labs", JSONArray(mine))
        val row = staffT.values.firstOrNull { it.optString("kind") == "lab" && it.optString("uid") == user.uid && it.optString("status") == "active" }
        // The seat's lab is marked as the staff member's workplace, not their own (My Work lists a seat's lab as a staff row).
        val lab = row?.let { labsT[it.optString("bizId")] }?.let { JSONObject(it.toString()).put("role", "staff") }
        JSONObject().put("lab", lab ?: JSONObject.NULL).put("labs", JSONArray(listOfNotNull(lab)))
            .put("staff", row?.let { JSONObject().put("set", it.optString("set")).put("perms", it.optJSONArray("perms") ?: JSONArray()) } ?: JSONObject.NULL)
    }

    // A new lab waits for approval; an edit keeps the lab's status.
    action("lab_save") { c ->
        val uid = c.user().uid
        val b = c.body
        val name = c.str("name"); c.str("district")
        if (b.optString("phone").length < 11) throw Err(400, "phone", "Enter a valid mobile number", "সঠিক মোবাইল নম্বর দিন")
        val old = labsT.values.filter { it.optString("ownerUid") == uid }
            .let { mine -> mine.firstOrNull { it.optString("id") == b.optString("shopId") } ?: mine.firstOrNull() }
        val l = if (b.optBoolean("new") || old == null) JSONObject().put("id", state.newId()).put("ownerUid", uid)
            .put("status", "pending").put("createdAt", System.currentTimeMillis()) else old
        listOf("facilityId", "district", "upazilaId", "address", "licenseNo", "phone", "open24", "openAt", "closeAt", "hours", "homeCollection", "docs")
            .forEach { k -> l.put(k, b.opt(k) ?: JSONObject.NULL) }
        l.put("name", name)
        labsT[l.getString("id")] = l
        JSONObject(l.toString())
    }

    /** An order as the lab reads it: the patient's own fields stay with the server. */
    fun labView(o: JSONObject) = withBill(o).apply { remove("patientUid") }

    // The lab's orders, or with q a search by patient, code or test, newest first, PAGE at a time.
    action("lab_orders") { c ->
        val w = who(c).need("requests")
        val mine = orders.values.filter { it.optString("labId") == w.labId }.sortedByDescending { it.optLong("createdAt") }
        val q = c.body.optString("q").trim().lowercase()
        if (q.isEmpty()) return@action JSONObject().put("items", JSONArray(mine.map(::labView)))
        val before = c.body.optLong("before", Long.MAX_VALUE)
        val hits = mine.filter { o ->
            o.optLong("createdAt") < before && (listOf(o.optString("patientName"), o.optString("code")) + strs(o.optJSONArray("tests")))
                .any { it.lowercase().contains(q) }
        }
        val page = hits.take(PAGE)
        JSONObject().put("items", JSONArray(page.map(::labView)))
            .put("next", if (hits.size > PAGE) page.last().optLong("createdAt") else JSONObject.NULL)
    }

    action("lab_order_get") { c ->
        val id = c.str("id")
        val uid = c.user().uid
        // The patient's own order, one whose report the prescribing doctor may read (rx's "rxreviews"), or the lab's.
        val o = orders[id]?.takeIf { it.optString("patientUid") == uid || state.table("rxreviews").values.any { r ->
            r.optString("labOrderId") == id && r.optString("doctorUid") == uid && r.optString("status") in setOf("paid", "done") } }
            ?: order(who(c), id)
        // The patient's earlier results of the same test item ("code.key"), newest first.
        val history = JSONObject()
        orders.values.filter { it.optString("id") != id && it.optString("patientUid").isNotBlank() && it.optString("patientUid") == o.optString("patientUid") &&
            it.optString("status") == "reported" && it.optLong("createdAt") < o.optLong("createdAt") }
            .sortedByDescending { it.optJSONObject("report")?.optLong("reportedAt") }.forEach { e ->
                objs(e.optJSONObject("report")?.optJSONArray("items")).filter { it.optString("code").isNotBlank() }.forEach { r ->
                    val key = "${r.optString("code")}.${r.optString("key")}"
                    (history.optJSONArray(key) ?: JSONArray().also { history.put(key, it) }).put(JSONObject().put("result", r.optString("result"))
                        .put("flag", r.optString("flag")).put("at", e.optJSONObject("report")?.optLong("reportedAt") ?: 0L))
                }
            }
        JSONObject().put("item", labView(o)).put("history", history)
    }

    // sent → received when the sample is taken (the report is due a day later); sent or received →
    // cancelled with the lab's reason, which the patient reads.
    action("lab_order_status") { c ->
        val w = who(c).need("requests")
        val o = order(w, c.str("id"))
        val now = System.currentTimeMillis()
        when (val to = c.str("status")) {
            "received" -> {
                if (o.optString("status") != "sent") throw Err(409, "status", "This request has moved on", "এই অনুরোধ আগেই এগিয়েছে")
                o.put("status", to).put("receivedAt", now).put("reportDueAt", now + DAY_MS)
            }
            "cancelled" -> {
                if (o.optString("status") !in setOf("sent", "received")) throw Err(409, "status", "This request has moved on", "এই অনুরোধ আগেই এগিয়েছে")
                if (c.body.optString("reason").isBlank()) throw Err(400, "reason", "Choose why", "কারণ বাছুন")
                o.put("status", to).put("cancel", JSONObject().put("reason", c.body.optString("reason")).put("note", c.body.optString("note")))
                o.optString("patientUid").takeIf { it.isNotBlank() }?.let {
                    state.notice(it, "${w.lab.optString("name")} can't do your tests", "${w.lab.optString("name")} আপনার পরীক্ষা করতে পারবে না",
                        JSONObject().put("type", "lab_order").put("id", o.getString("id")))
                }
            }
            else -> throw Err(400, "status", "Unknown status", "অজানা অবস্থা")
        }
        JSONObject().put("ok", true)
    }

    fun rxByCode(code: String): JSONObject = state.table("rx").values.firstOrNull { it.optString("code") == code.trim() }
        ?: throw Err(404, "no_code", "No prescription has this code", "এই কোডের কোনো প্রেসক্রিপশন নেই")

    fun ofRx(w: Who, rx: JSONObject) = orders.values.filter { it.optString("labId") == w.labId && it.optString("rxId") == rx.optString("id") }
        .sortedByDescending { it.optLong("createdAt") }

    // What a typed code stands for: the patient, the prescribed tests, an order already open here,
    // and the last finished one.
    action("lab_code_preview") { c ->
        val w = who(c).need("requests")
        val rx = rxByCode(c.str("code"))
        codeOpened(rx, "lab", w.lab.optString("name"))
        val p = rx.optJSONObject("patient") ?: JSONObject()
        val here = ofRx(w, rx)
        JSONObject().put("patientName", p.optString("name")).put("patientAge", p.opt("age") ?: JSONObject.NULL)
            .put("patientGender", p.optString("gender")).put("tests", JSONArray(strs(rx.optJSONArray("tests"))))
            .put("open", here.firstOrNull { it.optString("status") in setOf("sent", "received") }?.let(::labView) ?: JSONObject.NULL)
            .put("last", here.firstOrNull { it.optString("status") in setOf("reported", "held") }?.let(::labView) ?: JSONObject.NULL)
    }

    // The patient is at the counter: an order for the chosen tests starts here with the sample
    // taken. An order already open for the code is given back unless a fresh one is asked for.
    action("lab_open_code") { c ->
        val w = who(c).need("requests")
        val rx = rxByCode(c.str("code"))
        if (!c.body.optBoolean("fresh")) {
            ofRx(w, rx).firstOrNull { it.optString("status") in setOf("sent", "received") }?.let { return@action JSONObject().put("item", labView(it)) }
        }
        val tests = if (c.body.has("tests")) strs(c.body.optJSONArray("tests")) else strs(rx.optJSONArray("tests"))
        if (tests.isEmpty()) throw Err(400, "tests", "Choose at least one test", "অন্তত একটি পরীক্ষা বাছুন")
        val p = rx.optJSONObject("patient") ?: JSONObject()
        val now = System.currentTimeMillis()
        val id = state.newId()
        val o = JSONObject().put("id", id).put("rxId", rx.getString("id")).put("labId", w.labId).put("code", rx.optString("code"))
            .put("patientName", p.optString("name")).put("patientAge", p.opt("age") ?: JSONObject.NULL)
            .put("patientGender", p.optString("gender")).put("doctorName", rx.optJSONObject("doctor")?.optString("name"))
            .put("labName", w.lab.optString("name")).put("labPhone", w.lab.optString("phone")).put("labAddress", w.lab.optString("address"))
            .put("tests", JSONArray(tests)).put("status", "received").put("source", "counter")
            .put("patientUid", rx.optString("patientUid")).put("createdAt", now).put("receivedAt", now).put("reportDueAt", now + DAY_MS)
        orders[id] = o
        JSONObject().put("item", labView(o))
    }

    /** The report forms: each test's catalogue parameters, with the lab's own range where it keeps one. */
    action("lab_form") { c ->
        val w = who(c).need("report")
        val o = order(w, c.str("id"))
        val gender = c.body.optString("gender").ifBlank { o.optString("patientGender") }
        val own = objs(ranges[w.labId]?.optJSONArray("ranges"))
        val forms = strs(o.optJSONArray("tests")).map { t ->
            val def = CATALOGUE.values.firstOrNull { d ->
                (listOf(d.optString("code"), d.optString("name")) + strs(d.optJSONArray("aliases"))).any { it.equals(t, true) }
            }
            val params = objs(def?.optJSONArray("params")).map { p ->
                val std = p.optJSONArray(if (gender == "male" && !p.isNull("m")) "m" else if (gender == "female" && !p.isNull("f")) "f" else "r")
                    ?: p.optJSONArray("r") ?: p.optJSONArray("m") ?: p.optJSONArray("f")
                val mine = own.firstOrNull { it.optString("code") == def?.optString("code") && it.optString("key") == p.optString("key") &&
                    (it.optString("gender").isEmpty() || it.optString("gender") == gender) }
                val lo = mine?.let { num(it, "low") } ?: std?.let { if (it.isNull(0)) null else it.optDouble(0) }
                val hi = mine?.let { num(it, "high") } ?: std?.let { if (it.isNull(1)) null else it.optDouble(1) }
                JSONObject().put("key", p.optString("key")).put("name", p.optString("name"))
                    .put("unit", mine?.optString("unit")?.ifBlank { null } ?: p.optString("unit"))
                    .put("low", lo ?: JSONObject.NULL).put("high", hi ?: JSONObject.NULL)
                    .put("options", p.optJSONArray("options") ?: JSONArray()).put("own", mine != null)
            }
            JSONObject().put("test", t).put("code", def?.optString("code") ?: JSONObject.NULL)
                .put("name", def?.optString("name") ?: t).put("params", JSONArray(params))
        }
        JSONObject().put("forms", JSONArray(forms)).put("gender", gender).put("child", (o.optInt("patientAge", 99)) < 12)
    }

    // A report goes to the patient at once, or is held while money is due ("unpaid"). A second
    // report on a reported order is a correction and keeps the earlier one as a version.
    action("lab_report") { c ->
        val w = who(c).need("report")
        val o = order(w, c.str("id"))
        val st = o.optString("status")
        if (st == "cancelled" && !c.body.optBoolean("confirmCancelled")) {
            throw Err(409, "rx_cancelled", "The patient cancelled this request", "রোগী এই অনুরোধ বাতিল করেছেন")
        }
        val items = c.body.optJSONArray("items") ?: JSONArray()
        if (items.length() == 0 && c.body.optJSONArray("photos")?.length() ?: 0 == 0) {
            throw Err(400, "empty", "Write the results or add a photo", "ফলাফল লিখুন বা ছবি দিন")
        }
        val now = System.currentTimeMillis()
        val correcting = st == "reported" || st == "held"
        if (correcting) {
            val versions = o.optJSONArray("versions") ?: JSONArray().also { o.put("versions", it) }
            versions.put(JSONObject().put("version", o.optInt("version", 1)).put("sentAt", o.optJSONObject("report")?.optLong("reportedAt"))
                .put("replacedAt", now).put("reportedByName", o.optString("reportedByName"))
                .put("items", o.optJSONObject("report")?.optJSONArray("items") ?: JSONArray()))
            o.put("correctedAt", now).put("correctReason", c.body.optString("reason"))
        }
        // A first report while the order's bill asks money is sent ("send") or held ("hold") as the lab says.
        val unpaid = c.body.optString("unpaid")
        if (!correcting && unpaid.isEmpty() && (withBill(o).optJSONObject("bill")?.optDouble("due") ?: 0.0) > 0.004) {
            throw Err(409, "bill_unpaid", "The bill is not paid. Send the report anyway?", "বিল বাকি আছে। তবু রিপোর্ট পাঠাবেন?")
        }
        val photos = c.body.optJSONArray("photos") ?: JSONArray()
        o.put("report", JSONObject().put("items", items).put("note", c.body.optString("note")).put("reportedAt", now)
            .put("photos", photos).put("photoCount", photos.length()))
            .put("version", if (correcting) o.optInt("version", 1) + 1 else 1).put("reportedByName", w.name)
            .put("partial", c.body.optBoolean("partial"))
            .put("status", if (unpaid == "hold") "held" else "reported")
        if (!correcting) reviewFor(o)
        if (o.optString("status") == "reported") reportSent(o)
        JSONObject().put("ok", true).put("status", o.optString("status"))
    }

    action("lab_report_release") { c ->
        val w = who(c).need("report")
        val o = order(w, c.str("id"))
        if (o.optString("status") != "held") throw Err(409, "status", "This report is not held", "এই রিপোর্ট আটকানো নেই")
        o.put("status", "reported").optJSONObject("report")?.put("reportedAt", System.currentTimeMillis())
        reportSent(o)
        JSONObject().put("ok", true)
    }

    action("lab_report_withdraw") { c ->
        val w = who(c).need("report_fix")
        val o = order(w, c.str("id"))
        if (o.optString("status") !in setOf("reported", "held")) throw Err(409, "status", "There is no report to take back", "তুলে নেওয়ার মতো রিপোর্ট নেই")
        val reason = c.str("reason")
        o.put("status", "withdrawn").put("withdrawn", JSONObject().put("at", System.currentTimeMillis()).put("reason", reason))
        JSONObject().put("ok", true)
    }

    fun openHome(w: Who, c: Call): Pair<JSONObject, JSONObject> {
        val o = order(w, c.str("id"))
        val h = o.optJSONObject("home")
        if (h == null || o.optString("status") != "sent") throw Err(409, "visit_closed", "This home visit can't be changed now", "এই বাসার ভিজিট এখন বদলানো যায় না")
        return o to h
    }

    action("lab_home_confirm") { c ->
        val w = who(c).need("requests")
        val (o, h) = openHome(w, c)
        val date = c.body.optLong("date")
        if (date <= 0 || c.body.optString("time").isBlank()) throw Err(400, "time", "Choose the day and time", "দিন ও সময় বাছুন")
        h.put("status", "confirmed").put("visitDate", date).put("time", c.str("time")).put("confirmNote", c.body.optString("note"))
        o.optString("patientUid").takeIf { it.isNotBlank() }?.let {
            state.notice(it, "${w.lab.optString("name")} will come for your sample", "${w.lab.optString("name")} নমুনা নিতে আসবে",
                JSONObject().put("type", "lab_order").put("id", o.getString("id")))
        }
        JSONObject().put("ok", true)
    }

    action("lab_home_decline") { c ->
        val w = who(c).need("requests")
        val (_, h) = openHome(w, c)
        h.put("status", "declined").put("declineNote", c.body.optString("note"))
        JSONObject().put("ok", true)
    }

    action("lab_called") { c ->
        order(who(c), c.str("id")).put("calledAt", System.currentTimeMillis())
        JSONObject().put("ok", true)
    }

    // ── stock: goods and their lots ──

    fun expired(l: JSONObject) = l.optString("expiry").let { it.isNotEmpty() && it < monthKey(System.currentTimeMillis()) }

    fun soon(l: JSONObject) = l.optString("expiry").let {
        it.isNotEmpty() && !expired(l) && it <= monthKey(System.currentTimeMillis() + 90 * DAY_MS)
    }

    fun lotsOf(itemId: String) = lots.values.filter { it.optString("itemId") == itemId }

    /** An item with its running stock, as LabStockNet.good reads it. */
    fun good(i: JSONObject): JSONObject {
        val ls = lotsOf(i.getString("id")).filter { it.optDouble("qty") > 0 }.sortedBy { it.optString("expiry").ifEmpty { "9999" } }
        val have = ls.sumOf { it.optDouble("qty") }
        val lowAt = num(i, "lowAt")
        val costed = ls.filter { num(it, "unitCost") != null }
        return JSONObject(i.toString()).put("have", have).put("expired", ls.filter(::expired).sumOf { it.optDouble("qty") })
            .put("low", lowAt != null && have <= lowAt)
            .put("value", if (costed.isEmpty()) null else costed.sumOf { it.optDouble("qty") * it.optDouble("unitCost") })
            .put("lots", JSONArray(ls.map { JSONObject(it.toString()).put("expired", expired(it)).put("soon", soon(it)) }))
    }

    fun item(w: Who, id: String) = mine(items, w, id, "These goods are no longer in the list", "এই মাল আর তালিকায় নেই")

    action("lab_stock_items") { c ->
        val w = who(c)
        val all = c.body.optBoolean("all")
        JSONObject().put("items", JSONArray(items.values.filter { it.optString("labId") == w.labId && (all || it.optBoolean("active", true)) }
            .sortedBy { it.optString("name").lowercase() }.map(::good)))
    }

    action("lab_stock_item_save") { c ->
        val w = who(c).need("purchase")
        val name = c.str("name")
        val id = c.body.optString("id")
        if (items.values.any { it.optString("labId") == w.labId && it.optBoolean("active", true) &&
                it.optString("name").equals(name, true) && it.optString("id") != id }) {
            throw Err(409, "duplicate", "$name is already in the list", "$name আগে থেকেই তালিকায় আছে")
        }
        val i = if (id.isNotEmpty()) item(w, id) else row(items, w).put("active", true)
        i.put("name", name).put("kind", c.body.optString("kind", "other")).put("unit", c.body.optString("unit", "piece"))
            .put("lowAt", num(c.body, "lowAt")).put("note", c.body.optString("note"))
        JSONObject().put("item", good(i))
    }

    // The goods leave the list; their purchases and moves stay in the history.
    action("lab_stock_item_delete") { c ->
        item(who(c).need("purchase"), c.str("id")).put("active", false)
        JSONObject().put("ok", true)
    }

    // ── stock: moves (use, write-off, count) ──

    fun move(w: Who, i: JSONObject, kind: String, qty: Double, cost: Double?, note: String, takes: JSONArray) =
        row(moves, w).put("kind", kind).put("itemId", i.getString("id")).put("name", i.optString("name")).put("qty", qty)
            .put("cost", cost).put("note", note).put("by", w.name).put("takes", takes)

    /** Takes [qty] out of a lot, or out of the item's lots by expiry (expired ones first when writing off). */
    action("lab_stock_use") { c ->
        val w = who(c)
        val i = item(w, c.str("itemId"))
        val kind = c.body.optString("kind", "use").takeIf { it == "use" || it == "writeoff" }
            ?: throw Err(400, "bad_kind", "Use or write off", "ব্যবহার বা নষ্ট বাদ")
        val qty = c.body.optDouble("qty")
        if (qty.isNaN() || qty <= 0) throw Err(400, "bad_qty", "Write how much", "কতটা তা লিখুন")
        val lotId = c.body.optString("lotId")
        val from = lotsOf(i.getString("id")).filter { it.optDouble("qty") > 0 && (lotId.isEmpty() || it.getString("id") == lotId) }
            .sortedWith(compareBy({ kind != "writeoff" || !expired(it) }, { it.optString("expiry").ifEmpty { "9999" } }))
        if (from.sumOf { it.optDouble("qty") } + 1e-9 < qty) {
            throw Err(409, "not_enough", "There isn't that much in stock", "স্টকে এতটা নেই")
        }
        var left = qty
        var cost: Double? = null
        val takes = JSONArray()
        for (l in from) {
            if (left <= 0) break
            val take = min(left, l.optDouble("qty"))
            l.put("qty", l.optDouble("qty") - take)
            num(l, "unitCost")?.let { cost = (cost ?: 0.0) + take * it }
            takes.put(JSONObject().put("lotId", l.getString("id")).put("qty", take))
            left -= take
        }
        move(w, i, kind, -qty, cost, c.body.optString("note"), takes)
        JSONObject().put("item", good(i))
    }

    /** Sets a lot to what was counted, or adds a counted lot to an item; "move" is null when nothing changed. */
    action("lab_stock_count") { c ->
        val w = who(c).need("count")
        val qty = c.body.optDouble("qty")
        if (qty.isNaN() || qty < 0) throw Err(400, "bad_qty", "Write how many you found", "গুনে কত পেলেন লিখুন")
        val lotId = c.body.optString("lotId")
        val (i, lot, delta) = if (lotId.isNotEmpty()) {
            val l = lots[lotId]?.takeIf { it.optString("labId") == w.labId }
                ?: throw Err(404, "not_found", "This lot is no longer there", "এই লট আর নেই")
            Triple(item(w, l.getString("itemId")), l, qty - l.optDouble("qty"))
        } else {
            if (qty <= 0) throw Err(400, "bad_qty", "Write how many you found", "গুনে কত পেলেন লিখুন")
            val i = item(w, c.str("itemId"))
            val l = row(lots, w).put("itemId", i.getString("id")).put("qty", 0.0).put("firstQty", qty)
                .put("expiry", c.body.optString("expiry").ifEmpty { null }).put("unitCost", num(c.body, "unitCost"))
            Triple(i, l, qty)
        }
        lot.put("qty", qty)
        val m = if (delta == 0.0) null else move(w, i, "count", delta, null, c.body.optString("note"),
            JSONArray().put(JSONObject().put("lotId", lot.getString("id")).put("qty", -delta)))
        JSONObject().put("move", m).put("item", good(i))
    }

    action("lab_stock_moves") { c ->
        val w = who(c)
        val offset = max(0, c.body.optInt("offset"))
        val list = moves.values.filter {
            it.optString("labId") == w.labId && (!c.body.has("itemId") || it.optString("itemId") == c.body.optString("itemId")) &&
                (!c.body.has("kind") || it.optString("kind") == c.body.optString("kind"))
        }.sortedByDescending { it.optLong("at") }
        JSONObject().put("items", JSONArray(list.drop(offset).take(PAGE)))
            .put("next", if (list.size > offset + PAGE) offset + PAGE else null)
    }

    // Puts what a use or write-off took back into its lots; counts are corrected by counting again.
    action("lab_stock_move_delete") { c ->
        val w = who(c).need("count")
        val m = mine(moves, w, c.str("id"), "This entry is no longer there", "এই লেখা আর নেই")
        if (m.optString("kind") == "count" || System.currentTimeMillis() - m.optLong("at") > UNDO_MS) {
            throw Err(409, "not_undoable", "This entry can't be taken back", "এই লেখা আর বাদ দেওয়া যায় না")
        }
        objs(m.optJSONArray("takes")).forEach { t ->
            lots[t.optString("lotId")]?.let { it.put("qty", it.optDouble("qty") + t.optDouble("qty")) }
        }
        moves.remove(m.getString("id"))
        JSONObject().put("ok", true)
    }

    action("lab_stock_short") { c ->
        val w = who(c)
        val goods = items.values.filter { it.optString("labId") == w.labId && it.optBoolean("active", true) }.map(::good)
        JSONObject().put("items", JSONArray(goods.filter { it.optBoolean("low") || it.optDouble("have") <= 0 }))
            .put("expiring", JSONArray(goods.flatMap { g ->
                objs(g.optJSONArray("lots")).filter { it.optBoolean("expired") || it.optBoolean("soon") }.map {
                    JSONObject().put("itemId", g.getString("id")).put("name", g.optString("name")).put("lotId", it.getString("id"))
                        .put("expiry", it.optString("expiry")).put("qty", it.optDouble("qty")).put("expired", it.optBoolean("expired"))
                }
            }.sortedBy { it.optString("expiry") }))
    }

    // ── stock: purchases, suppliers, payments ──

    fun paysOf(p: JSONObject) = pays.values.filter { it.optString("purchaseId") == p.getString("id") }

    /** A purchase can be taken back while none of its lots was used or counted. */
    fun undoable(p: JSONObject): Boolean {
        val ids = objs(p.optJSONArray("lines")).map { it.optString("lotId") }.toSet()
        return moves.values.none { m -> objs(m.optJSONArray("takes")).any { it.optString("lotId") in ids } }
    }

    fun purchase(p: JSONObject): JSONObject {
        val paid = p.optDouble("paidAtPurchase") + paysOf(p).sumOf { it.optDouble("amount") }
        return JSONObject(p.toString()).put("paid", paid).put("due", max(0.0, p.optDouble("total") - paid)).put("undoable", undoable(p))
    }

    fun purchaseOf(w: Who, id: String) = mine(purchases, w, id, "This purchase is no longer there", "এই কেনা আর নেই")

    action("lab_stock_purchase_add") { c ->
        val w = who(c).need("purchase")
        val supplier = c.body.optString("supplier").trim()
        val lines = objs(c.body.optJSONArray("lines"))
        if (lines.isEmpty()) throw Err(400, "no_lines", "Add goods to the purchase", "কেনায় মাল যোগ করুন")
        val p = row(purchases, w)
        val out = lines.map { x ->
            val i = item(w, x.optString("itemId"))
            val qty = x.optDouble("qty")
            if (qty.isNaN() || qty <= 0) throw Err(400, "bad_qty", "${i.optString("name")}: write how many", "${i.optString("name")}: কতটা লিখুন")
            val each = num(x, "unitCost")
            val l = row(lots, w).put("itemId", i.getString("id")).put("qty", qty).put("firstQty", qty).put("unitCost", each)
                .put("expiry", x.optString("expiry").ifEmpty { null }).put("purchaseId", p.getString("id"))
            JSONObject().put("itemId", i.getString("id")).put("name", i.optString("name")).put("qty", qty).put("unitCost", each)
                .put("expiry", l.opt("expiry")).put("cost", each?.let { it * qty }).put("lotId", l.getString("id"))
        }
        val total = out.sumOf { it.optDouble("cost").takeIf { d -> !d.isNaN() } ?: 0.0 }
        val paid = num(c.body, "paid") ?: total
        if (paid < total && supplier.isEmpty()) {
            purchases.remove(p.getString("id"))
            out.forEach { lots.remove(it.getString("lotId")) }
            throw Err(400, "due_needs_name", "A due needs the supplier's name.", "বাকি রাখতে সাপ্লায়ারের নাম লাগবে।")
        }
        p.put("supplier", supplier).put("note", c.body.optString("note")).put("lines", JSONArray(out)).put("total", total)
            .put("paidAtPurchase", paid).put("by", w.name)
        JSONObject().put("purchase", purchase(p))
    }

    action("lab_stock_purchase_delete") { c ->
        val p = purchaseOf(who(c).need("purchase"), c.str("id"))
        if (!undoable(p)) throw Err(409, "not_undoable", "Some of its goods were already used or counted", "এর কিছু মাল ব্যবহার বা গোনা হয়ে গেছে")
        objs(p.optJSONArray("lines")).forEach { lots.remove(it.optString("lotId")) }
        paysOf(p).forEach { pays.remove(it.getString("id")) }
        purchases.remove(p.getString("id"))
        JSONObject().put("ok", true)
    }

    action("lab_stock_purchases") { c ->
        val w = who(c)
        val offset = max(0, c.body.optInt("offset"))
        val name = c.body.optString("supplier").trim()
        val list = purchases.values.filter { it.optString("labId") == w.labId && (name.isEmpty() || it.optString("supplier").equals(name, true)) }
            .sortedByDescending { it.optLong("at") }
        JSONObject().put("items", JSONArray(list.drop(offset).take(PAGE).map(::purchase)))
            .put("next", if (list.size > offset + PAGE) offset + PAGE else null)
    }

    /** A supplier's totals over the purchases under its name and the payments made to it. */
    fun totals(w: Who, s: JSONObject): JSONObject {
        val name = s.optString("name")
        val ps = purchases.values.filter { it.optString("labId") == w.labId && it.optString("supplier").equals(name, true) }
        val bought = ps.sumOf { it.optDouble("total") }
        val paid = ps.sumOf { it.optDouble("paidAtPurchase") } +
            pays.values.filter { it.optString("labId") == w.labId && it.optString("supplier").equals(name, true) }.sumOf { it.optDouble("amount") }
        return JSONObject(s.toString()).put("purchases", ps.size).put("bought", bought).put("paid", paid)
            .put("due", max(0.0, bought - paid)).put("advance", max(0.0, paid - bought)).put("lastAt", ps.maxOfOrNull { it.optLong("at") })
    }

    fun supplierOf(w: Who, id: String) = mine(suppliers, w, id, "This supplier is no longer there", "এই সাপ্লায়ার আর নেই")

    action("lab_stock_suppliers") { c ->
        val w = who(c)
        val listed = suppliers.values.filter { it.optString("labId") == w.labId }.sortedBy { it.optString("name").lowercase() }
        val names = listed.map { it.optString("name").lowercase() }.toSet()
        val unlisted = purchases.values.filter { it.optString("labId") == w.labId }.map { it.optString("supplier") }
            .filter { it.isNotBlank() && it.lowercase() !in names }.distinctBy { it.lowercase() }
        val o = JSONObject().put("items", JSONArray(listed.map { totals(w, it) }))
            .put("unlisted", JSONArray(unlisted.map { totals(w, JSONObject().put("name", it)) }))
        val id = c.body.optString("id")
        if (id.isNotEmpty()) {
            val s = supplierOf(w, id)
            o.put("payments", JSONArray(pays.values.filter { it.optString("labId") == w.labId && it.optString("supplier").equals(s.optString("name"), true) }
                .sortedByDescending { it.optLong("at") }))
        }
        o
    }

    action("lab_stock_supplier_save") { c ->
        val w = who(c).need("purchase")
        val name = c.str("name")
        val id = c.body.optString("id")
        if (suppliers.values.any { it.optString("labId") == w.labId && it.optString("name").equals(name, true) && it.optString("id") != id }) {
            throw Err(409, "duplicate", "$name is already in the list", "$name আগে থেকেই তালিকায় আছে")
        }
        val s = if (id.isNotEmpty()) supplierOf(w, id) else row(suppliers, w)
        listOf("phone", "address", "note").forEach { s.put(it, c.body.optString(it).trim()) }
        s.put("name", name)
        JSONObject().put("supplier", totals(w, s))
    }

    action("lab_stock_supplier_delete") { c ->
        suppliers.remove(supplierOf(who(c).need("purchase"), c.str("id")).getString("id"))
        JSONObject().put("ok", true)
    }

    // Against a purchase when purchaseId is given, else against the supplier's account.
    action("lab_stock_supplier_pay") { c ->
        val w = who(c).need("purchase")
        val amount = c.body.optDouble("amount")
        if (amount.isNaN() || amount <= 0) throw Err(400, "bad_amount", "Write the amount", "টাকার পরিমাণ লিখুন")
        val purchaseId = c.body.optString("purchaseId")
        val supplier = if (purchaseId.isNotEmpty()) purchaseOf(w, purchaseId).optString("supplier")
            else supplierOf(w, c.str("supplierId")).optString("name")
        if (supplier.isBlank()) throw Err(400, "no_supplier", "A payment needs the supplier's name.", "টাকা দিতে সাপ্লায়ারের নাম লাগবে।")
        val p = row(pays, w).put("supplier", supplier).put("amount", amount).put("method", c.body.optString("method", "cash"))
            .put("note", c.body.optString("note")).put("by", w.name)
        if (purchaseId.isNotEmpty()) p.put("purchaseId", purchaseId)
        JSONObject().put("payment", p)
    }

    action("lab_stock_supplier_pay_delete") { c ->
        pays.remove(mine(pays, who(c).need("purchase"), c.str("id"), "This payment is no longer there", "এই দেওয়া টাকা আর নেই").getString("id"))
        JSONObject().put("ok", true)
    }

    /** Bought, used and written off in the period: a preset (today, 7d, 30d, month) or from/to days. */
    action("lab_stock_report") { c ->
        val w = who(c).need("accounts")
        val now = System.currentTimeMillis()
        val today = dayKey(now)
        val (from, to) = when (c.body.optString("period")) {
            "today" -> today to today
            "7d" -> dayKey(now - 6 * DAY_MS) to today
            "month" -> today.take(6) + "01" to today
            "" -> c.str("from") to c.str("to")
            else -> dayKey(now - 29 * DAY_MS) to today
        }
        fun inside(r: JSONObject) = r.optString("labId") == w.labId && r.optString("day") in from..to
        val ms = moves.values.filter(::inside)
        fun sum(list: List<JSONObject>, kind: String, k: String) =
            list.filter { it.optString("kind") == kind }.sumOf { if (k == "qty") -it.optDouble(k) else num(it, k) ?: 0.0 }
        JSONObject().put("bought", purchases.values.filter(::inside).sumOf { it.optDouble("total") })
            .put("used", sum(ms, "use", "cost")).put("writtenOff", sum(ms, "writeoff", "cost"))
            .put("items", JSONArray(ms.filter { it.optString("kind") != "count" }.groupBy { it.optString("itemId") }.map { (id, l) ->
                JSONObject().put("itemId", id).put("name", l.first().optString("name"))
                    .put("used", sum(l, "use", "qty")).put("usedCost", sum(l, "use", "cost"))
                    .put("writtenOff", sum(l, "writeoff", "qty")).put("writeOffCost", sum(l, "writeoff", "cost"))
            }))
    }
}
