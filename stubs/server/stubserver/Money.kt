/*
 * Invoices, cash counts and payment requests on the stub server (stubs/server, a stand-in for the
 * app's backend): the calls of invoice/InvoiceApi, DayEndApi, CashCountApi, pay/PayApi and
 * BizPayApi. Rows: table "invoices" (as InvoiceApi.parse reads them), "payRequests" (as
 * PayApi.parse reads them), "paySettings" and "gateways" by "kind|bizId", "cashCounts",
 * "invoiceReports", "payReports". A business is the caller's own (bizId = uid), a row of table
 * "<kind>s" whose ownerUid is the caller, or one where table "staff" seats the caller.
 * Read from other parts: "appointments" (a chamber visit's advance, "booking_advance", is owed back
 * with refundDue when the day's patients say the doctor did not come), "rxreviews" and
 * "rxlaborders" (a lab-report review's fee, "report_review"; the review follows its request),
 * "providers" and "hospitals" (a doctor's chambers, named with their fee beside their advances).
 * The payment gateway is not rebuilt: a checkout link points at pay.example and its status stays
 * unpaid until the business confirms the payer's claim.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.min
import kotlin.math.round

private fun r2(v: Double) = round(v * 100) / 100


private val DHAKA = TimeZone.getTimeZone("Asia/Dhaka")

private fun day(at: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = DHAKA }.format(Date(at))

private fun copy(o: JSONObject) = JSONObject(o.toString())

/** A visit's advance on its fee receipt: received before on the advance's own receipt, so the sums count it there. */
internal fun advanceIn(inv: JSONObject) = objs(inv.optJSONArray("payments")).filter { it.optString("method") == "advance" }.sumOf { it.optDouble("amount") }

private val TRX = mapOf("bkash" to Regex("^[A-Z0-9]{10}$")).withDefault { Regex("^[A-Z0-9]{6,20}$") }

/** A new payment request (table "payRequests") to business [kind]/[bizId], payable to its active numbers or gateway. */
internal fun StubServer.newPay(kind: String, bizId: String, bizName: String, payerUid: String, refType: String, refId: String,
                               purpose: String, amount: Double): JSONObject {
    val s = state.table("paySettings")["$kind|$bizId"]
    if (s?.optBoolean("frozen") == true) throw Err(409, "pay_frozen", "Payment numbers are frozen", "পেমেন্ট নম্বর আটকানো")
    val methods = objs(s?.optJSONArray("methods")).filter { it.optBoolean("active", true) }
    val gw = state.table("gateways")["$kind|$bizId"]?.optString("status") == "active"
    if (methods.isEmpty() && !gw) throw Err(409, "pay_no_methods", "No payment number yet", "এখনো পেমেন্ট নম্বর নেই")
    val now = System.currentTimeMillis()
    val p = JSONObject().put("id", state.newId()).put("kind", kind).put("bizId", bizId).put("bizName", bizName)
        .put("payerUid", payerUid).put("payerName", state.users[payerUid]?.profile?.optString("name").orEmpty())
        .put("refType", refType).put("refId", refId).put("purpose", purpose)
        .put("amount", amount).put("methods", JSONArray(methods.map(::copy))).put("status", "open")
        .put("createdAt", now).put("expiresAt", now + 48 * 3600_000L).put("refunds", JSONArray())
    state.table("payRequests")[p.getString("id")] = p
    if (payerUid.isNotBlank()) {
        state.notice(payerUid, "$bizName asks for a payment", "$bizName পেমেন্ট চেয়েছে",
            JSONObject().put("type", "pay_requested").put("payRequestId", p.getString("id")))
    }
    return p
}

internal fun StubServer.money() {
    val invoices = state.table("invoices")
    val pays = state.table("payRequests")
    val settings = state.table("paySettings")
    val gateways = state.table("gateways")
    val counts = state.table("cashCounts")

    fun notFound(): Nothing = throw Err(404, "not_found", "Not found", "পাওয়া যায়নি")

    fun manages(uid: String, kind: String, bizId: String) = bizId == uid ||
        state.table(bizTable(kind))[bizId]?.optString("ownerUid") == uid ||
        state.table("staff").values.any { it.optString("uid") == uid && it.optString("kind") == kind && it.optString("bizId") == bizId } ||
        // A doctor's assistants are the doctor's rx team (Appointments.kt seats them at the chamber too).
        kind == "chamber" && state.table("rxteam")["$bizId|${state.users[uid]?.email}"]?.optString("status") == "active"

    /** The business [kind] the caller acts for: the given id, else the one they own, else their own uid. */
    fun biz(c: Call, kind: String, given: String? = c.body.optString("bizId")): String {
        val uid = c.user().uid
        val id = given?.takeIf { it.isNotBlank() }
            ?: state.table(bizTable(kind)).values.firstOrNull { it.optString("ownerUid") == uid }?.optString("id") ?: uid
        if (!manages(uid, kind, id)) throw Err(403, "not_member", "You don't work here", "আপনি এখানে কাজ করেন না")
        return id
    }

    fun bizName(kind: String, bizId: String) = state.table(bizTable(kind))[bizId]?.optString("name")?.takeIf { it.isNotBlank() }
        ?: state.users[bizId]?.profile?.optString("name").orEmpty()

    /** The patient a bill is for: a user whose profile has the customer's phone. */
    fun patientByPhone(phone: String) = phone.filter(Char::isDigit).takeLast(10).takeIf { it.length == 10 }?.let { p ->
        state.users.values.firstOrNull { it.profile.optString("phone").filter(Char::isDigit).endsWith(p) }?.uid
    }.orEmpty()

    /** The caller, or the patient they act for with asUid. */
    fun payer(c: Call): String = c.acting()

    fun view(inv: JSONObject, c: Call) = copy(inv).put("canManage", manages(c.user().uid, inv.optString("kind"), inv.optString("bizId")))

    fun readable(c: Call, inv: JSONObject) {
        val uid = c.user().uid
        if (inv.optString("patientUid") != payer(c) && !manages(uid, inv.optString("kind"), inv.optString("bizId"))) notFound()
    }

    fun invoice(c: Call, key: String = "id"): JSONObject = invoices[c.str(key)] ?: notFound()

    fun own(c: Call, inv: JSONObject) {
        if (!manages(c.user().uid, inv.optString("kind"), inv.optString("bizId"))) {
            throw Err(403, "not_member", "Only the business can do this", "শুধু প্রতিষ্ঠান এটা পারে")
        }
    }

    fun pay(inv: JSONObject, amount: Double, method: String, ref: String, at: Long = System.currentTimeMillis()) {
        if (amount <= 0.004) return
        inv.getJSONArray("payments").put(JSONObject().put("at", at).put("amount", r2(amount)).put("method", method).put("ref", ref))
        inv.put("paid", r2(inv.optDouble("paid") + amount)).put("due", r2(inv.optDouble("total") - inv.optDouble("paid") - inv.optDouble("credited")))
    }

    /** Issues an invoice of [kind] from lines, fees and a discount; payments without an amount pay the rest. */
    fun issue(c: Call, kind: String, bizId: String, lines: List<JSONObject>, fees: List<JSONObject>, disc: Double,
              payments: List<JSONObject>, extra: JSONObject): JSONObject {
        if (lines.isEmpty()) throw Err(400, "no_lines", "Add at least one item", "অন্তত একটা আইটেম দিন")
        val outLines = JSONArray()
        var subtotal = 0.0
        for (l in lines) {
            val qty = l.optDouble("qty", 1.0); val price = l.optDouble("price", 0.0); val d = l.optDouble("disc", 0.0)
            if (qty <= 0 || price < 0 || l.optString("name").isBlank()) throw Err(400, "bad_line", "Check the items", "আইটেমগুলো দেখুন")
            val amount = r2(qty * price - d)
            subtotal += amount
            outLines.put(JSONObject().put("name", l.optString("name")).put("qty", qty).put("unit", l.optString("unit"))
                .put("price", price).put("disc", d).put("amount", amount).put("code", l.optString("code")))
        }
        val feeTotal = fees.sumOf { it.optDouble("amount", 0.0).coerceAtLeast(0.0) }
        if (disc < 0 || disc > subtotal + 0.004) throw Err(400, "bad_disc", "The discount is more than the bill", "ছাড় বিলের চেয়ে বেশি")
        val total = r2(subtotal - disc + feeTotal)
        val user = c.user()
        val now = System.currentTimeMillis()
        val n = invoices.values.count { it.optString("bizId") == bizId && it.optString("kind") == kind } + 1
        val inv = JSONObject().put("id", state.newId()).put("no", "%s-%05d".format(kind.take(3).uppercase(), n)).put("kind", kind)
            .put("bizId", bizId).put("bizName", bizName(kind, bizId)).put("lines", outLines)
            .put("fees", JSONArray(fees.map { JSONObject().put("label", it.optString("label")).put("amount", it.optDouble("amount", 0.0)) }))
            .put("subtotal", r2(subtotal)).put("disc", disc).put("total", total).put("paid", 0.0).put("due", total)
            .put("credited", 0.0).put("refunded", 0.0).put("payments", JSONArray()).put("returns", JSONArray())
            .put("status", "issued").put("issuedAt", now).put("issuedBy", user.uid).put("issuedByName", user.profile.optString("name"))
            .put("verifyCode", state.newId().take(10).uppercase())
        extra.keys().forEach { inv.put(it, extra.get(it)) }
        for (p in payments) {
            val amount = if (p.has("amount")) p.optDouble("amount") else inv.optDouble("due")
            if (amount > inv.optDouble("due") + 0.004) throw Err(400, "overpaid", "Paid is more than the bill", "বিলের চেয়ে বেশি টাকা")
            pay(inv, amount, p.optString("method").ifBlank { "cash" }, p.optString("ref"), now)
        }
        invoices[inv.getString("id")] = inv
        val patient = inv.optString("patientUid")
        if (patient.isNotBlank()) {
            state.notice(patient, "A receipt from ${inv.optString("bizName")}", "${inv.optString("bizName")} থেকে রসিদ",
                JSONObject().put("type", "invoice_new").put("invoiceId", inv.getString("id")))
        }
        return inv
    }

    fun settingsOf(kind: String, bizId: String): JSONObject = settings.getOrPut("$kind|$bizId") {
        JSONObject().put("methods", JSONArray()).put("advances", JSONArray()).put("changes", JSONArray()).put("frozen", false)
            .put("onlineRefundHours", JSONObject.NULL).put("advanceAllowed", kind == "chamber")
    }

    fun payView(p: JSONObject, c: Call): JSONObject {
        val g = gateways["${p.optString("kind")}|${p.optString("bizId")}"]
        return copy(p).put("claimedByMe", p.optJSONObject("claim")?.optString("by") == c.user().uid && p.optString("payerUid") != c.user().uid)
            .put("gateway", if (g?.optString("status") == "active") g.optString("provider") else "")
            .put("gatewayMode", g?.optString("mode").orEmpty())
    }

    fun newPayFor(c: Call, inv: JSONObject, purpose: String): JSONObject =
        newPay(inv.optString("kind"), inv.optString("bizId"), inv.optString("bizName"), inv.optString("patientUid"), "invoice",
            inv.getString("id"), purpose, inv.optDouble("due")).put("invoiceId", inv.getString("id"))

    action("lab_bill_create") { c ->
        val bizId = biz(c, "lab")
        val customer = c.body.optJSONObject("customer") ?: JSONObject()
        val order = c.body.optString("labOrderId").takeIf { it.isNotBlank() }?.let { state.table("rxlaborders")[it] ?: notFound() }
        val patient = order?.optString("patientUid").orEmpty().ifBlank { patientByPhone(customer.optString("phone")) }
        val inv = issue(c, "lab", bizId, objs(c.body.optJSONArray("lines")), objs(c.body.optJSONArray("fees")),
            c.body.optDouble("disc", 0.0), objs(c.body.optJSONArray("payments")),
            JSONObject().put("customer", customer).put("patientUid", patient)
                .put("refType", if (order != null) "lab_order" else "").put("refId", order?.optString("id").orEmpty()))
        JSONObject().put("invoice", inv)
    }

    action("chamber_fee_collect") { c ->
        val bizId = biz(c, "chamber", c.body.optString("doctorUid"))
        val appt = c.body.optString("appointmentId").takeIf { it.isNotBlank() }
        val row = appt?.let { state.table("appointments")[it] }
        val amount = c.body.optDouble("amount", -1.0)
        if (amount < 0) throw Err(400, "bad_amount", "Enter the fee", "ফি লিখুন")
        val advance = c.body.optDouble("advance", 0.0)
        val inv = issue(c, "chamber", bizId,
            // The line is named by the visit's label, as the app's own fee receipts name it (OfflineBuild.fee).
            listOf(JSONObject().put("name", mapOf("followup" to "আবার দেখানো", "report" to "রিপোর্ট দেখানো")[c.str("visitType")] ?: "নতুন রোগী")
                .put("qty", 1).put("price", amount)), emptyList(), 0.0, emptyList(),
            JSONObject().put("patientUid", row?.optString("patientUid").orEmpty())
                .put("customer", JSONObject().put("name", row?.optString("patientName").orEmpty()))
                .put("refType", if (appt != null) "appointment" else "walkin").put("refId", appt ?: c.body.optString("walkinId")))
        if (advance > 0) pay(inv, min(advance, amount), "advance", "")
        pay(inv, inv.optDouble("due"), c.body.optString("method").ifBlank { "cash" }, c.body.optString("ref"))
        JSONObject().put("invoice", inv)
    }

    action("ambreq_finish") { c ->
        val req = state.table("ambreqs")[c.str("reqId")] ?: notFound()
        val bizId = biz(c, "ambulance", req.optString("ambulanceId"))
        if (req.optString("status") !in setOf("accepted", "arrived", "done")) throw Err(409, "not_started", "This trip hasn't started", "ট্রিপ শুরু হয়নি")
        val fare = c.body.optDouble("fare", -1.0)
        if (fare <= 0) throw Err(400, "bad_fare", "Enter the fare", "ভাড়া লিখুন")
        val payLater = c.body.optBoolean("payLater")
        val inv = issue(c, "ambulance", bizId,
            listOf(JSONObject().put("name", "Fare").put("qty", 1).put("price", fare)), objs(c.body.optJSONArray("extras")), 0.0,
            if (payLater) emptyList() else listOf(JSONObject().put("method", c.body.optString("method"))),
            JSONObject().put("patientUid", req.optString("uid")).put("refType", "ambulance_request").put("refId", req.getString("id")))
        req.put("status", "done").put("invoiceId", inv.getString("id")).put("closedAt", req.optLong("closedAt").takeIf { it > 0 } ?: System.currentTimeMillis())
        val out = JSONObject().put("invoice", inv).put("payRequest", JSONObject.NULL)
        if (payLater) {
            try {
                out.put("payRequest", newPayFor(c, inv, "ambulance_fare"))
            } catch (e: Err) {
                out.put("payRequestError", if (c.body.optString("lang") == "bn") e.bn else e.en)
            }
        }
        out
    }

    action("invoice_get") { c ->
        val inv = invoice(c); readable(c, inv)
        JSONObject().put("invoice", view(inv, c))
    }

    action("my_invoices") { c ->
        val uid = payer(c)
        val mine = invoices.values.filter { it.optString("patientUid") == uid }.sortedByDescending { it.optLong("issuedAt") }
        JSONObject().put("items", JSONArray(mine.map { view(it, c) }))
    }

    action("invoice_list_biz") { c ->
        val kind = c.str("kind"); val bizId = biz(c, kind)
        val q = c.body.optString("q").trim().lowercase()
        val period = c.body.optString("period")
        val now = System.currentTimeMillis()
        val rows = invoices.values.filter { it.optString("kind") == kind && it.optString("bizId") == bizId }
            .filter { period != "today" || day(it.optLong("issuedAt")) == day(now) }
            .filter { period.length != 7 || day(it.optLong("issuedAt")).startsWith(period) }
            .filter { period != "month" || day(it.optLong("issuedAt")).take(7) == day(now).take(7) }
            .filter { period !in setOf("7d", "30d") || it.optLong("issuedAt") >= now - period.dropLast(1).toLong() * 86_400_000L }
            .filter { q.isEmpty() || it.optString("no").lowercase().contains(q) || it.optJSONObject("customer")?.toString()?.lowercase()?.contains(q) == true }
            .filter { !c.body.optBoolean("dueOnly") || it.optDouble("due") > 0.004 }
            .sortedByDescending { it.optLong("issuedAt") }
        val live = rows.filter { it.optString("status") != "void" }
        val dues = live.filter { it.optDouble("due") > 0.004 }.groupBy { it.optJSONObject("customer")?.optString("name").orEmpty() }
            .map { (name, list) -> JSONObject().put("name", name).put("n", list.size).put("due", r2(list.sumOf { it.optDouble("due") })) }
        JSONObject().put("items", JSONArray(rows.map { view(it, c) }))
            .put("sum", JSONObject().put("count", live.size).put("total", r2(live.sumOf { it.optDouble("total") - advanceIn(it) }))
                .put("received", r2(live.sumOf { it.optDouble("paid") - advanceIn(it) })).put("refunded", r2(rows.sumOf { it.optDouble("refunded") }))
                .put("due", r2(live.sumOf { it.optDouble("due") })))
            .put("dues", JSONArray(dues))
    }

    action("invoice_verify") { c ->
        val code = c.str("code")
        val inv = invoices.values.firstOrNull { it.optString("verifyCode").equals(code, ignoreCase = true) }
            ?: throw Err(404, "not_found", "No receipt has this code", "এই কোডের কোনো রসিদ নেই")
        JSONObject().put("bizName", inv.optString("bizName")).put("kind", inv.optString("kind")).put("no", inv.optString("no"))
            .put("issuedAt", inv.optLong("issuedAt")).put("total", inv.optDouble("total")).put("paid", inv.optDouble("paid"))
            .put("due", inv.optDouble("due")).put("status", inv.optString("status")).put("lines", inv.getJSONArray("lines").length())
            .put("voidedAt", inv.optLong("voidedAt")).put("refunded", inv.optDouble("refunded")).put("credited", inv.optDouble("credited"))
    }

    action("invoice_void") { c ->
        val inv = invoice(c); own(c, inv)
        if (inv.optString("status") == "void") throw Err(409, "already_void", "This receipt is already void", "এই রসিদ আগেই বাতিল")
        val refund = c.body.optJSONObject("refund")?.optDouble("amount", 0.0) ?: 0.0
        if (refund > inv.optDouble("paid") + 0.004) throw Err(400, "bad_refund", "More than was paid", "যা দেওয়া হয়েছে তার চেয়ে বেশি")
        inv.put("status", "void").put("voidReason", c.str("reason")).put("voidNote", c.body.optString("note"))
            .put("voidedAt", System.currentTimeMillis()).put("voidedByName", c.user().profile.optString("name"))
            .put("refunded", r2(inv.optDouble("refunded") + refund)).put("due", 0.0)
        JSONObject().put("invoice", view(inv, c))
    }

    action("invoice_return") { c ->
        val inv = invoice(c); own(c, inv)
        if (inv.optString("status") == "void") throw Err(409, "void", "This receipt is void", "এই রসিদ বাতিল")
        val lines = inv.getJSONArray("lines")
        val back = objs(c.body.optJSONArray("lines"))
        if (back.isEmpty()) throw Err(400, "no_lines", "Choose what comes back", "কী ফেরত আসছে বেছে নিন")
        val returned = objs(inv.getJSONArray("returns")).flatMap { objs(it.optJSONArray("lines")) }
        val outLines = JSONArray()
        var amount = 0.0
        for (b in back) {
            val i = b.optInt("i", -1)
            val line = lines.optJSONObject(i) ?: throw Err(400, "bad_line", "Check the items", "আইটেমগুলো দেখুন")
            val left = line.optDouble("qty") - returned.filter { it.optInt("i") == i }.sumOf { it.optDouble("qty") }
            val qty = b.optDouble("qty")
            if (qty <= 0 || qty > left + 1e-9) throw Err(400, "bad_qty", "More than was sold", "বিক্রির চেয়ে বেশি")
            val a = r2(line.optDouble("amount") / line.optDouble("qty") * qty)
            amount += a
            outLines.put(JSONObject().put("i", i).put("name", line.optString("name")).put("qty", qty).put("amount", a))
        }
        amount = r2(amount)
        // A line of a shop's sale goes back on the shelf it came off ("Put back in stock"), or is written off when not put back.
        val sold = objs(state.table("sales")[inv.optString("refId").ifBlank { inv.optString("id") }]?.optJSONArray("lines"))
        for (b in back) sold.getOrNull(b.optInt("i"))?.takeIf { it.optString("mode") != "nostock" }?.let { l ->
            state.table("shopItems")[l.optString("itemId")]?.takeIf { !it.isNull("qty") }?.let {
                val units = b.optDouble("qty") * packPer(it, l.optString("pack"))
                moveStock(it, "return", units, c, note = inv.optString("no"))
                if (!b.optBoolean("restock", true)) moveStock(it, "writeoff", -units, c, "return", inv.optString("no"))
            }
        }
        val owed = inv.optDouble("due")
        val credit = min(amount, owed)
        val refund = r2(amount - credit)
        inv.put("credited", r2(inv.optDouble("credited") + credit)).put("due", r2(owed - credit))
            .put("refunded", r2(inv.optDouble("refunded") + refund))
        inv.getJSONArray("returns").put(JSONObject().put("at", System.currentTimeMillis()).put("lines", outLines).put("amount", amount)
            .put("note", c.body.optString("note")).put("byName", c.user().profile.optString("name")).put("credit", credit))
        JSONObject().put("invoice", view(inv, c))
    }

    action("invoice_pay") { c ->
        val inv = invoice(c); own(c, inv)
        val amount = c.body.optDouble("amount", 0.0)
        if (inv.optString("status") == "void") throw Err(409, "void", "This receipt is void", "এই রসিদ বাতিল")
        if (amount <= 0 || amount > inv.optDouble("due") + 0.004) throw Err(400, "bad_amount", "More than is due", "বাকির চেয়ে বেশি")
        pay(inv, amount, c.str("method"), c.body.optString("ref"))
        JSONObject().put("invoice", view(inv, c))
    }

    action("invoice_report") { c ->
        val inv = invoice(c); readable(c, inv)
        state.table("invoiceReports")[state.newId()] = JSONObject().put("invoiceId", inv.getString("id")).put("by", c.user().uid)
            .put("paid", c.body.opt("paid")).put("note", c.body.optString("note")).put("at", System.currentTimeMillis())
        JSONObject().put("ok", true)
    }

    action("my_expenses") { c ->
        val uid = payer(c); val month = c.str("month")
        val rows = invoices.values.filter { it.optString("patientUid") == uid && it.optString("status") != "void" && day(it.optLong("issuedAt")).startsWith(month) }
        val byKind = JSONObject()
        rows.groupBy { it.optString("kind") }.forEach { (k, l) -> byKind.put(k, r2(l.sumOf { it.optDouble("total") - advanceIn(it) })) }
        JSONObject().put("byKind", byKind).put("total", r2(rows.sumOf { it.optDouble("total") - advanceIn(it) })).put("count", rows.size)
            .put("paid", r2(rows.sumOf { it.optDouble("paid") - advanceIn(it) })).put("refunded", r2(rows.sumOf { it.optDouble("refunded") }))
            .put("due", r2(rows.sumOf { it.optDouble("due") }))
    }

    /** Cash handed back on a receipt, at the time it went back: each return's refund, and a void's (the rest of "refunded"). */
    fun refundsOf(inv: JSONObject): List<Pair<Long, Double>> {
        val back = objs(inv.getJSONArray("returns")).map { it.optLong("at") to r2(it.optDouble("amount") - it.optDouble("credit")) }
        val voided = r2(inv.optDouble("refunded") - back.sumOf { it.second })
        return (back + (if (inv.optString("status") == "void") listOf(inv.optLong("voidedAt") to voided) else emptyList())).filter { it.second > 0.004 }
    }

    /** Money in and out of one day's receipts, by method (a visit's advance, received before, apart), as DayEndApi reads it. */
    fun flows(rows: List<JSONObject>, theDay: String): Pair<JSONObject, JSONObject> {
        val received = JSONObject(); val refunds = JSONObject()
        fun add(o: JSONObject, method: String, v: Double) {
            val k = if (method in setOf("cash", "bkash", "nagad", "card")) method else "other"
            o.put(k, r2(o.optDouble(k, 0.0) + v))
        }
        rows.forEach { inv ->
            objs(inv.getJSONArray("payments")).filter { day(it.optLong("at")) == theDay && it.optString("method") != "advance" }.forEach { add(received, it.optString("method"), it.optDouble("amount")) }
            refundsOf(inv).filter { day(it.first) == theDay }.forEach { add(refunds, "cash", it.second) }
        }
        return received to refunds
    }

    action("invoice_day_summary") { c ->
        val kind = c.str("kind"); val bizId = biz(c, kind)
        val theDay = c.body.optString("day").ifBlank { day(System.currentTimeMillis()) }
        val rows = invoices.values.filter { it.optString("kind") == kind && it.optString("bizId") == bizId }
        val issued = rows.filter { day(it.optLong("issuedAt")) == theDay }
        val live = issued.filter { it.optString("status") != "void" }
        val voids = rows.filter { it.optString("status") == "void" && day(it.optLong("voidedAt")) == theDay }
        val (received, refunds) = flows(rows, theDay)
        val byIssuer = live.groupBy { it.optString("issuedBy") }.map { (uid, l) ->
            JSONObject().put("uid", uid).put("name", l.first().optString("issuedByName")).put("receipts", l.size)
                .put("total", r2(l.sumOf { it.optDouble("total") })).put("received", r2(l.sumOf { it.optDouble("paid") }))
                .put("voids", voids.count { it.optString("issuedBy") == uid })
        }
        val big = live.filter { it.optDouble("subtotal") > 0 && it.optDouble("disc") / it.optDouble("subtotal") >= 0.2 }
        // A shop's day from its books: the day's sales by source, lines sold below the product's price, and the stock
        // ledger's write-offs and counts that came out short, at the product's cost (Shop.kt, ShopLots.kt).
        val shelf = state.table("shopItems")
        val sold = state.table("sales").values.filter { kind == "pharmacy" && it.optString("shopId") == bizId && day(it.optLong("createdAt")) == theDay }
        fun invoiceOf(s: JSONObject) = live.firstOrNull { it.optString("refId") == s.getString("id") || it.optString("id") == s.getString("id") }
        val below = sold.flatMap { s -> objs(s.optJSONArray("lines")).mapNotNull { l ->
            val price = shelf[l.optString("itemId")]?.let { num(it, "price") } ?: return@mapNotNull null
            val at = l.optDouble("net", l.optDouble("qty", 1.0) * l.optDouble("unitPrice", 0.0)) / l.optDouble("qty", 1.0) / l.optDouble("per", 1.0)
            if (at >= price - 0.004) null else JSONObject().put("id", invoiceOf(s)?.optString("id").orEmpty()).put("no", invoiceOf(s)?.optString("no").orEmpty())
                .put("name", l.optString("name")).put("qty", l.optDouble("qty", 1.0) * l.optDouble("per", 1.0)).put("price", r2(at)).put("itemPrice", price)
        } }
        fun lost(k: String) = state.table("stockMoves").values.filter { kind == "pharmacy" && it.optString("shopId") == bizId && it.optString("kind") == k &&
            it.optDouble("delta") < 0 && day(it.optLong("at")) == theDay }.map { m ->
            JSONObject().put("name", shelf[m.optString("itemId")]?.optString("name").orEmpty()).put("qty", -m.optDouble("delta"))
                .put("loss", r2(-m.optDouble("delta") * (shelf[m.optString("itemId")]?.let { num(it, "cost") } ?: 0.0)))
                .put("reason", m.optString("reason")).put("note", m.optString("note"))
        }.let { l -> JSONObject().put("items", JSONArray(l)).put("count", l.size).put("loss", r2(l.sumOf { it.optDouble("loss") })) }
        JSONObject().put("day", theDay).put("kind", kind).put("receipts", live.size).put("total", r2(live.sumOf { it.optDouble("total") }))
            .put("byIssuer", JSONArray(byIssuer))
            .put("voids", JSONArray(voids.map {
                JSONObject().put("id", it.optString("id")).put("no", it.optString("no")).put("total", it.optDouble("total"))
                    .put("reason", it.optString("voidReason")).put("note", it.optString("voidNote")).put("at", it.optLong("voidedAt"))
                    .put("byName", it.optString("voidedByName")).put("refunded", it.optDouble("refunded"))
                    .put("held", r2(it.optDouble("paid") - it.optDouble("refunded")))
            }))
            .put("voidsTotal", r2(voids.sumOf { it.optDouble("total") }))
            .put("bigDiscounts", JSONArray(big.map {
                JSONObject().put("id", it.optString("id")).put("no", it.optString("no")).put("total", it.optDouble("total"))
                    .put("discount", it.optDouble("disc")).put("pct", (it.optDouble("disc") * 100 / it.optDouble("subtotal")).toInt())
            }))
            .put("belowPrice", JSONArray(below))
            .apply { if (kind == "pharmacy") put("writeOffs", lost("writeoff")).put("shortAtCount", lost("count"))
                .put("nostock", sold.flatMap { objs(it.optJSONArray("lines")) }.filter { it.optString("mode") == "nostock" }
                    .let { l -> JSONObject().put("lines", l.size).put("net", r2(l.sumOf { it.optDouble("net", 0.0) })) })
                .put("bySource", JSONObject().apply {
                sold.groupBy { it.optString("source").ifBlank { "counter" } }.forEach { (k, l) -> put(k, JSONObject().put("n", l.size).put("net", r2(l.sumOf { it.optDouble("total") }))) }
            }) }
            .put("received", JSONObject().put("byMethod", received)).put("refunds", JSONObject().put("byMethod", refunds))
            .put("due", JSONObject().put("amount", r2(live.sumOf { it.optDouble("due") })).put("n", live.count { it.optDouble("due") > 0.004 }))
            // A visit's advance was received before the day (by payment request), so it is not in "received".
            .put("advancesIn", live.flatMap { objs(it.getJSONArray("payments")) }.filter { it.optString("method") == "advance" }
                .let { a -> JSONObject().put("n", a.size).put("total", r2(a.sumOf { it.optDouble("amount") })) })
    }

    action("invoice_export_csv") { c ->
        val kind = c.str("kind"); val bizId = biz(c, kind); val month = c.str("month")
        val rows = invoices.values.filter { it.optString("kind") == kind && it.optString("bizId") == bizId && day(it.optLong("issuedAt")).startsWith(month) }
            .sortedBy { it.optLong("issuedAt") }
        fun cell(s: String) = if (s.any { it == ',' || it == '"' || it == '\n' }) "\"" + s.replace("\"", "\"\"") + "\"" else s
        val csv = buildString {
            append("no,date,customer,total,paid,due,status\n")
            rows.forEach {
                append(listOf(it.optString("no"), day(it.optLong("issuedAt")), it.optJSONObject("customer")?.optString("name").orEmpty(),
                    it.optDouble("total").toString(), it.optDouble("paid").toString(), it.optDouble("due").toString(), it.optString("status"))
                    .joinToString(",", transform = ::cell)).append('\n')
            }
        }
        JSONObject().put("csv", csv).put("filename", "receipts-$kind-$month.csv").put("count", rows.size)
    }

    /** Cash taken in (and given back) by one business since [from]. */
    fun cashSince(kind: String, bizId: String, from: Long): Triple<Double, Double, Pair<Int, Int>> {
        val rows = invoices.values.filter { it.optString("kind") == kind && it.optString("bizId") == bizId }
        val cashIn = rows.flatMap { objs(it.getJSONArray("payments")) }.filter { it.optString("method") == "cash" && it.optLong("at") >= from }
        val out = rows.flatMap(::refundsOf).filter { it.first >= from }
        return Triple(r2(cashIn.sumOf { it.optDouble("amount") }), r2(out.sumOf { it.second }), cashIn.size to out.size)
    }

    fun expected(c: Call, kind: String, bizId: String, scope: String): JSONObject {
        val now = System.currentTimeMillis()
        val dayStart = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = DHAKA }.parse(day(now))!!.time
        val from = if (scope == "shift") {
            counts.values.filter { it.optString("bizKey") == "$kind|$bizId" && it.optString("staffId") == c.user().uid }
                .maxOfOrNull { it.optLong("at") }?.coerceAtLeast(dayStart) ?: dayStart
        } else dayStart
        val (cashIn, cashOut, n) = cashSince(kind, bizId, from)
        return JSONObject().put("scope", scope).put("from", from).put("to", now).put("cashIn", cashIn).put("cashOut", cashOut)
            .put("expected", r2(cashIn - cashOut)).put("payments", n.first).put("refunds", n.second)
    }

    action("cash_count_expected") { c ->
        val kind = c.str("kind")
        expected(c, kind, biz(c, kind), c.str("scope"))
    }

    action("cash_count_add") { c ->
        val kind = c.str("kind"); val bizId = biz(c, kind)
        val opKey = c.str("opKey")
        counts.values.firstOrNull { it.optString("opKey") == opKey }?.let { return@action JSONObject().put("count", it) }
        val e = expected(c, kind, bizId, c.str("scope"))
        val opening = c.body.optDouble("opening", 0.0).let { if (it.isNaN()) 0.0 else it }
        val counted = c.body.optDouble("counted", -1.0)
        if (counted < 0) throw Err(400, "bad_amount", "Enter the cash counted", "গোনা টাকা লিখুন")
        val user = c.user()
        val expect = r2(opening + e.getDouble("expected"))
        val row = JSONObject().put("id", state.newId()).put("bizKey", "$kind|$bizId").put("opKey", opKey).put("scope", c.str("scope"))
            .put("staffId", user.uid).put("owner", bizId == user.uid).put("byName", user.profile.optString("name")).put("offline", false)
            .put("from", e.getLong("from")).put("at", System.currentTimeMillis()).put("opening", opening).put("expected", expect)
            .put("counted", counted).put("diff", r2(counted - expect)).put("note", c.body.optString("note"))
        counts[row.getString("id")] = row
        JSONObject().put("count", row)
    }

    action("cash_count_list") { c ->
        val kind = c.str("kind"); val bizId = biz(c, kind)
        val on = c.body.optString("from")
        JSONObject().put("items", JSONArray(counts.values.filter { it.optString("bizKey") == "$kind|$bizId" }
            .filter { on.isBlank() || day(it.optLong("at")) == on }.sortedByDescending { it.optLong("at") }))
    }

    // ---------- payment requests ----------

    fun liveFor(inv: JSONObject) = pays.values.firstOrNull { it.optString("refId") == inv.optString("id") && it.optString("status") in setOf("open", "claimed", "rejected") }

    fun payReq(c: Call): JSONObject = pays[c.str("id")] ?: notFound()

    fun payerOf(c: Call, p: JSONObject) { if (p.optString("payerUid") != payer(c) && !manages(c.user().uid, p.optString("kind"), p.optString("bizId"))) notFound() }

    /** Who hears of a business's payment: the owner of a pharmacy's or lab's row, else the business's own uid (a chamber). */
    fun bizUid(p: JSONObject) = state.table(bizTable(p.optString("kind")))[p.optString("bizId")]?.let(::owner)?.ifBlank { null } ?: p.optString("bizId")

    fun bizOf(c: Call, p: JSONObject) { if (!manages(c.user().uid, p.optString("kind"), p.optString("bizId"))) throw Err(403, "not_member", "Only the business can do this", "শুধু প্রতিষ্ঠান এটা পারে") }

    /** A lab-report review (rx's table "rxreviews") follows its fee: sent, then paid once the doctor confirms it. */
    fun reviewFollows(p: JSONObject) {
        if (p.optString("purpose") != "report_review") return
        val r = state.table("rxreviews").values.firstOrNull { it.optString("payRequestId") == p.optString("id") } ?: return
        r.put("payStatus", p.optString("status")).put("updatedAt", System.currentTimeMillis())
        if (r.optString("status") != "done") r.put("status", when (p.optString("status")) { "claimed" -> "claimed"; "confirmed" -> "paid"; else -> "unpaid" })
    }

    action("pay_request_create") { c ->
        val inv = when (c.str("refType")) {
            "invoice" -> invoices[c.str("refId")] ?: notFound()
            else -> throw Err(400, "bad_ref", "This can't be paid online", "এটা অনলাইনে দেওয়া যায় না")
        }
        own(c, inv)
        if (inv.optDouble("due") <= 0.004 || inv.optString("status") == "void") throw Err(409, "pay_state", "Nothing is due", "কোনো বাকি নেই")
        JSONObject().put("request", payView(liveFor(inv) ?: newPayFor(c, inv, c.body.optString("purpose").ifBlank { "invoice_due" }), c))
    }

    action("pay_due_start") { c ->
        val inv = invoices[c.str("invoiceId")] ?: notFound()
        if (inv.optString("patientUid") != payer(c)) notFound()
        if (inv.optDouble("due") <= 0.004 || inv.optString("status") == "void") throw Err(409, "pay_state", "Nothing is due", "কোনো বাকি নেই")
        JSONObject().put("request", payView(liveFor(inv) ?: newPayFor(c, inv, "invoice_due"), c))
    }

    action("pay_request_get") { c ->
        val p = payReq(c); payerOf(c, p)
        if (p.optString("status") == "open" && p.optLong("expiresAt") in 1 until System.currentTimeMillis()) p.put("status", "expired")
        JSONObject().put("request", payView(p, c))
    }

    action("my_payments") { c ->
        val uid = payer(c)
        JSONObject().put("items", JSONArray(pays.values.filter { it.optString("payerUid") == uid }
            .sortedByDescending { it.optLong("createdAt") }.map { payView(it, c) }))
    }

    action("pay_claim") { c ->
        val p = payReq(c); payerOf(c, p)
        if (p.optString("status") !in setOf("open", "rejected")) throw Err(409, "pay_state", "Can't be done now", "এখন করা যায় না")
        if (p.optLong("expiresAt") in 1 until System.currentTimeMillis()) throw Err(409, "pay_expired", "Time for this payment is over", "সময় শেষ")
        val method = c.str("method")
        if (objs(p.optJSONArray("methods")).none { it.optString("method") == method }) throw Err(400, "pay_method", "Choose a payment number", "নম্বর বেছে নিন")
        val trx = c.str("trxId").uppercase()
        if (!TRX.getValue(method).matches(trx)) throw Err(400, "pay_trx", "Check the TrxID", "TrxID দেখুন")
        if (!c.str("senderLast4").matches(Regex("^\\d{4}$"))) throw Err(400, "pay_last4", "Check the last 4 digits", "শেষ ৪ সংখ্যা দেখুন")
        if (pays.values.any { it !== p && it.optJSONObject("claim")?.optString("trxId") == trx && it.optString("bizId") == p.optString("bizId") }) {
            throw Err(409, "pay_ref_used", "This TrxID was already claimed", "এই TrxID আগেই দেওয়া হয়েছে")
        }
        val user = c.user()
        p.put("claim", JSONObject().put("method", method).put("trxId", trx).put("senderLast4", c.str("senderLast4"))
            .put("at", System.currentTimeMillis()).put("by", user.uid)
            // The app names the sender only when a caregiver sent it for the payer (PayText.sentBy).
            .put("byName", if (user.uid == p.optString("payerUid")) "" else user.profile.optString("name"))).put("status", "claimed")
        state.notice(bizUid(p), "A payment was sent", "পেমেন্ট পাঠানো হয়েছে",
            JSONObject().put("type", "pay_claimed").put("payRequestId", p.getString("id")).put("kind", p.optString("kind")).put("bizId", p.optString("bizId")))
        reviewFollows(p)
        JSONObject().put("request", payView(p, c))
    }

    action("pay_confirm") { c ->
        val p = payReq(c); bizOf(c, p)
        val checks = c.body.optJSONArray("checks")?.let { a -> (0 until a.length()).map(a::optString) }.orEmpty()
        if (!checks.containsAll(listOf("trxId", "amount", "last4"))) throw Err(400, "checks_required", "Tick all three checks", "তিনটাতেই টিক দিন")
        val claim = p.optJSONObject("claim")
        if (claim == null || p.optString("status") !in setOf("claimed", "rejected", "expired", "cancelled")) throw Err(409, "pay_state", "Can't be done now", "এখন করা যায় না")
        p.put("status", "confirmed").put("confirmedAt", System.currentTimeMillis()).put("confirmedBy", c.user().uid)
        val inv = invoices[p.optString("invoiceId")]?.also { pay(it, min(p.optDouble("amount"), it.optDouble("due")), claim.optString("method"), claim.optString("trxId")) }
            // A request with no bill of its own (a serial's advance) gets the receipt of what was paid, which the app shows.
            ?: issue(c, p.optString("kind"), p.optString("bizId"),
                listOf(JSONObject().put("name", p.optString("purpose").ifBlank { "payment" }.replace('_', ' ').replaceFirstChar { it.uppercase() }).put("price", p.optDouble("amount"))),
                emptyList(), 0.0, listOf(JSONObject().put("method", claim.optString("method")).put("ref", claim.optString("trxId"))),
                JSONObject().put("patientUid", p.optString("payerUid")).put("customer", JSONObject().put("name", p.optString("payerName")))
                    .put("refType", p.optString("refType")).put("refId", p.optString("refId"))).also { p.put("invoiceId", it.getString("id")) }
        state.notice(p.optString("payerUid"), "Payment confirmed", "পেমেন্ট নিশ্চিত", JSONObject().put("type", "pay_confirmed").put("payRequestId", p.getString("id")))
        reviewFollows(p)
        JSONObject().put("request", payView(p, c)).apply { if (inv != null) put("invoice", view(inv, c)) }
    }

    action("pay_reject") { c ->
        val p = payReq(c); bizOf(c, p)
        if (p.optString("status") != "claimed") throw Err(409, "pay_state", "Can't be done now", "এখন করা যায় না")
        val reason = c.str("reason")
        if (reason == "other" && c.body.optString("note").trim().length < 3) throw Err(400, "note_required", "Write what happened", "কী হয়েছে লিখুন")
        p.put("status", "rejected").put("rejectReason", reason).put("rejectNote", c.body.optString("note")).put("rejectedAt", System.currentTimeMillis())
        state.notice(p.optString("payerUid"), "They didn't get your payment", "পেমেন্ট পাননি", JSONObject().put("type", "pay_rejected").put("payRequestId", p.getString("id")))
        reviewFollows(p)
        JSONObject().put("request", payView(p, c))
    }

    action("pay_report") { c ->
        val p = payReq(c); payerOf(c, p)
        state.table("payReports")[state.newId()] = JSONObject().put("payRequestId", p.getString("id")).put("by", c.user().uid)
            .put("reason", c.str("reason")).put("note", c.body.optString("note")).put("at", System.currentTimeMillis())
        JSONObject().put("ok", true)
    }

    action("pay_refund") { c ->
        val p = payReq(c); bizOf(c, p)
        if (p.optString("status") !in setOf("confirmed", "refund_claimed")) throw Err(409, "pay_state", "Can't be done now", "এখন করা যায় না")
        val sent = objs(p.getJSONArray("refunds")).filter { it.optString("state") != "not_received" }.sumOf { it.optDouble("amount") }
        val room = r2(p.optDouble("amount") - sent)
        val amount = if (c.body.has("amount")) c.body.optDouble("amount") else room
        if (amount <= 0.004 || amount > room + 0.004) throw Err(400, "bad_amount", "More than can be refunded", "ফেরতযোগ্যের চেয়ে বেশি")
        val via = if (p.optString("paidVia") == "gateway") "gateway" else p.optJSONObject("claim")?.optString("method").orEmpty()
        p.getJSONArray("refunds").put(JSONObject().put("id", state.newId()).put("amount", r2(amount)).put("via", via)
            .put("trxId", "").put("state", "sent").put("settledHow", "").put("at", System.currentTimeMillis()))
        p.put("status", "refund_claimed").put("refund", JSONObject().put("trxId", "").put("amount", r2(sent + amount)).put("at", System.currentTimeMillis()).put("ackAt", 0))
        state.notice(p.optString("payerUid"), "Money was sent back", "টাকা ফেরত পাঠানো হয়েছে", JSONObject().put("type", "pay_refunded").put("payRequestId", p.getString("id")))
        JSONObject().put("request", payView(p, c))
    }

    action("pay_refund_ack") { c ->
        val p = payReq(c); payerOf(c, p)
        val answer = c.str("answer")
        val rows = objs(p.getJSONArray("refunds")).filter { it.optString("state") == "sent" }
            .filter { answer == "cash" || c.body.optString("refundId").isBlank() || it.optString("id") == c.body.optString("refundId") }
        if (rows.isEmpty() || answer !in setOf("yes", "no", "cash")) throw Err(409, "pay_state", "Can't be done now", "এখন করা যায় না")
        rows.forEach { it.put("state", if (answer == "no") "not_received" else "received").put("settledHow", if (answer == "cash") "cash" else "") }
        val back = objs(p.getJSONArray("refunds")).filter { it.optString("state") == "received" }.sumOf { it.optDouble("amount") }
        p.optJSONObject("refund")?.put("ackAt", System.currentTimeMillis())?.put("received", back)
        p.put("status", when {
            back >= p.optDouble("amount") - 0.004 -> "refunded"
            objs(p.getJSONArray("refunds")).any { it.optString("state") == "sent" } -> "refund_claimed"
            else -> "confirmed"
        })
        if (answer == "no") {
            state.notice(bizUid(p), "A refund did not arrive", "ফেরত টাকা পৌঁছায়নি",
                JSONObject().put("type", "pay_refund_missing").put("payRequestId", p.getString("id")).put("kind", p.optString("kind")).put("bizId", p.optString("bizId")))
        }
        JSONObject().put("request", payView(p, c))
    }

    // The patient pays the prescribing doctor's fee for reading a lab report: the running request
    // again, else a new one to the doctor's chamber numbers. It stays open until the doctor confirms.
    action("review_pay") { c ->
        val order = c.str("labOrderId")
        val r = state.table("rxreviews").values.firstOrNull { it.optString("labOrderId") == order } ?: notFound()
        if (state.table("rxlaborders")[order]?.optString("patientUid") != payer(c)) notFound()
        pays[r.optString("payRequestId")]?.takeIf { it.optString("status") in setOf("open", "claimed", "rejected") }
            ?.let { return@action JSONObject().put("request", payView(it, c)) }
        val fee = r.optString("fee").toDoubleOrNull() ?: 0.0
        if (r.optBoolean("noFee") || fee <= 0 || r.optString("status") != "unpaid") throw Err(409, "pay_state", "Nothing is due", "কোনো বাকি নেই")
        val p = newPay("chamber", r.optString("doctorUid"), r.optString("doctorName"), payer(c), "lab_order", order, "report_review", fee)
        r.put("payRequestId", p.getString("id")).put("payStatus", p.optString("status"))
        JSONObject().put("request", payView(p, c))
    }

    // A patient says the doctor did not come to a chamber visit (from that day until four days after).
    // Once two of the day's patients say so (or all of them, when fewer booked), every advance
    // confirmed for that chamber day is owed back in full.
    action("appt_doctor_absent") { c ->
        val appts = state.table("appointments")
        val a = appts[c.str("appointmentId")]?.takeIf { it.optString("uid") == payer(c) } ?: notFound()
        val date = a.optLong("date"); val now = System.currentTimeMillis()
        if (a.optBoolean("online") || a.optString("status") !in setOf("confirmed", "completed", "no_show") ||
            now < date - 6 * 3600_000L || now > date + 4 * 86_400_000L) {
            throw Err(409, "not_reportable", "This visit can't be reported now", "এই ভিজিট এখন রিপোর্ট করা যায় না")
        }
        if (a.optBoolean("absentReported")) throw Err(409, "already_reported", "Already reported", "আগেই রিপোর্ট করা হয়েছে")
        a.put("absentReported", true).put("absentReportedAt", now)
        val day = appts.values.filter {
            it.optString("providerUid") == a.optString("providerUid") && it.optString("chamberKey") == a.optString("chamberKey") &&
                it.optLong("date") == date && it.optString("status") in setOf("confirmed", "completed", "no_show")
        }
        val owed = if (day.count { it.optBoolean("absentReported") } < min(2, day.size)) emptyList() else day.mapNotNull { pays[it.optString("payRequestId")] }
            .filter { it.optString("purpose") == "booking_advance" && it.optString("status") == "confirmed" && !it.has("refundDue") }
        owed.forEach { p ->
            p.put("refundDue", JSONObject().put("at", now).put("why", "doctor_absent").put("amount", p.optDouble("amount")).put("left", p.optDouble("amount")))
            state.notice(p.optString("bizId"), "Patients say you did not come: send their advances back", "রোগীরা বলছেন আপনি আসেননি: অগ্রিম ফেরত দিন",
                JSONObject().put("type", "pay_refund_due").put("payRequestId", p.getString("id")).put("kind", p.optString("kind")).put("bizId", p.optString("bizId")))
        }
        JSONObject().put("ok", true).put("refundsDue", owed.size)
    }

    /** A business's payment requests of a month, newest first, with the month's sums. */
    fun bizPays(c: Call): List<JSONObject> {
        val kind = c.str("kind"); val bizId = biz(c, kind); val month = c.body.optString("month")
        return pays.values.filter { it.optString("kind") == kind && it.optString("bizId") == bizId }
            .filter { month.isBlank() || day(it.optLong("createdAt")).startsWith(month) }
            .sortedByDescending { it.optLong("createdAt") }
    }

    action("pay_list_biz") { c ->
        val all = bizPays(c)
        val status = c.body.optString("status").ifBlank { "all" }
        val paid = all.filter { it.optString("status") in setOf("confirmed", "refund_claimed", "refunded") }
        JSONObject().put("items", JSONArray(all.filter { status == "all" || it.optString("status") == status }.map { payView(it, c) }))
            .put("summary", JSONObject().put("collected", r2(paid.sumOf { it.optDouble("amount") }))
                .put("open", all.count { it.optString("status") == "open" }).put("pending", all.count { it.optString("status") == "claimed" })
                .put("count", all.size))
    }

    action("pay_export_csv") { c ->
        fun cell(s: String) = if (s.any { it == ',' || it == '"' || it == '\n' }) "\"" + s.replace("\"", "\"\"") + "\"" else s
        val rows = bizPays(c)
        JSONObject().put("csv", buildString {
            append("date,payer,purpose,amount,status,method,trxId\n")
            rows.forEach {
                val claim = it.optJSONObject("claim")
                append(listOf(day(it.optLong("createdAt")), it.optString("payerName"), it.optString("purpose"), it.optDouble("amount").toString(),
                    it.optString("status"), claim?.optString("method").orEmpty(), claim?.optString("trxId").orEmpty()).joinToString(",", transform = ::cell)).append('\n')
            }
        }).put("count", rows.size)
    }

    // ---------- payment numbers and the business gateway ----------

    /** The settings as PayApi.settings reads them: a chamber's advances list each of the doctor's chambers (Appointments.kt's
     *  "providers") with its names and fee (null when it takes none), and the advance saved for it. */
    fun settingsView(kind: String, bizId: String): JSONObject {
        val s = copy(settingsOf(kind, bizId))
        if (kind != "chamber") return JSONObject().put("settings", s)
        val saved = objs(s.optJSONArray("advances")).associateBy { it.optString("chamberKey") }
        s.put("advances", JSONArray(objs(state.table("providers")[bizId]?.optJSONArray("chambers")).filter { it.optString("mode") != "online" }.map { ch ->
            val h = state.table("hospitals")[ch.optString("hospitalId")]
            (saved[chamberKey(ch)]?.let(::copy) ?: JSONObject().put("chamberKey", chamberKey(ch)).put("amount", 0))
                .put("name", h?.optString("nameEn") ?: ch.optString("placeName").ifBlank { ch.optString("hospitalName") })
                .put("nameBn", h?.optString("nameBn").orEmpty())
                .put("fee", ch.optString("fee").toDoubleOrNull()?.takeIf { !ch.optBoolean("noFee") } ?: JSONObject.NULL)
        }))
        return JSONObject().put("settings", s)
    }

    action("pay_methods_get") { c ->
        val kind = c.str("kind")
        settingsView(kind, biz(c, kind))
    }

    action("pay_methods_set") { c ->
        val kind = c.str("kind"); val bizId = biz(c, kind)
        val s = settingsOf(kind, bizId)
        if (s.optBoolean("frozen")) throw Err(409, "pay_frozen", "Payment numbers are frozen", "পেমেন্ট নম্বর আটকানো")
        val now = System.currentTimeMillis()
        c.body.optJSONArray("methods")?.let { list ->
            val old = objs(s.getJSONArray("methods")).associateBy { it.optString("method") }
            val methods = objs(list).map { m ->
                val method = m.optString("method")
                val number = m.optString("number").filter(Char::isDigit)
                if (method !in setOf("bkash", "nagad", "rocket", "upay") || !number.matches(Regex("^01[3-9]\\d{8}$"))) {
                    throw Err(400, "bad_number", "Check the payment number", "পেমেন্ট নম্বর দেখুন")
                }
                val was = old[method]
                if (was?.optString("number") != number) {
                    s.getJSONArray("changes").put(JSONObject().put("method", method).put("change", if (was == null) "added" else "changed")
                        .put("oldLast4", was?.optString("number").orEmpty().takeLast(4)).put("newLast4", number.takeLast(4)).put("at", now))
                }
                JSONObject().put("method", method).put("number", number).put("type", m.optString("type").ifBlank { "personal" })
                    .put("active", m.optBoolean("active", true))
            }
            old.keys.filter { k -> methods.none { it.optString("method") == k } }.forEach {
                s.getJSONArray("changes").put(JSONObject().put("method", it).put("change", "removed").put("oldLast4", old[it]!!.optString("number").takeLast(4)).put("at", now))
            }
            s.put("methods", JSONArray(methods))
        }
        c.body.optJSONArray("advance")?.let { s.put("advances", it) }
        if (c.body.has("onlineRefundHours")) s.put("onlineRefundHours", c.body.opt("onlineRefundHours"))
        settingsView(kind, bizId)
    }

    action("pay_methods_freeze") { c ->
        val kind = c.str("kind"); val bizId = biz(c, kind)
        val s = settingsOf(kind, bizId).put("frozen", true).put("frozenSince", System.currentTimeMillis())
        s.getJSONArray("changes").put(JSONObject().put("method", "all").put("change", "frozen").put("at", System.currentTimeMillis()))
        settingsView(kind, bizId)
    }

    fun gwView(kind: String, bizId: String): JSONObject {
        val g = gateways["$kind|$bizId"]
        return JSONObject().put("gateway", g?.let { JSONObject(it.toString()).apply { remove("appKey"); remove("appSecret"); remove("username"); remove("password") } } ?: JSONObject.NULL)
            .put("available", true).put("frozen", settingsOf(kind, bizId).optBoolean("frozen"))
            .put("providers", JSONArray().put(JSONObject().put("id", "bkash").put("available", true)))
            .put("history", g?.optJSONArray("history") ?: JSONArray())
    }

    action("pay_gw_get") { c -> val kind = c.str("kind"); gwView(kind, biz(c, kind)) }

    action("pay_gw_set") { c ->
        c.recent()
        val kind = c.str("kind"); val bizId = biz(c, kind)
        val provider = c.str("provider")
        if (provider != "bkash") throw Err(400, "provider_unavailable", "This gateway isn't available yet", "এই গেটওয়ে এখনো নেই")
        val creds = listOf("appKey", "appSecret", "username", "password").associateWith { c.str(it) }
        val now = System.currentTimeMillis()
        val old = gateways["$kind|$bizId"]
        val mode = if (c.body.optString("mode") == "live") "live" else "sandbox"
        val history = old?.optJSONArray("history") ?: JSONArray()
        history.put(JSONObject().put("change", if (old == null) "added" else "changed").put("mode", mode).put("appKeyLast4", creds.getValue("appKey").takeLast(4)).put("at", now))
        val g = JSONObject().put("provider", provider).put("mode", mode).put("status", "active").put("appKeyLast4", creds.getValue("appKey").takeLast(4))
            .put("verifiedAt", now).put("updatedAt", now).put("lastError", "").put("holdUntil", 0).put("history", history)
        creds.forEach { (k, v) -> g.put(k, v) }
        gateways["$kind|$bizId"] = g
        gwView(kind, bizId)
    }

    action("pay_gw_toggle") { c ->
        val kind = c.str("kind"); val bizId = biz(c, kind)
        val g = gateways["$kind|$bizId"] ?: notFound()
        g.put("status", if (c.body.optBoolean("active")) "active" else "off").put("updatedAt", System.currentTimeMillis())
        gwView(kind, bizId)
    }

    action("pay_gw_remove") { c ->
        c.recent()
        val kind = c.str("kind"); val bizId = biz(c, kind)
        gateways.remove("$kind|$bizId") ?: notFound()
        gwView(kind, bizId)
    }

    /** A checkout on the gateway stand-in; the page lives on pay.example and nothing is paid through it. */
    fun checkout(p: JSONObject?, test: Boolean): JSONObject {
        val id = state.newId()
        state.table("checkouts")[id] = JSONObject().put("id", id).put("payRequestId", p?.optString("id").orEmpty()).put("test", test)
        return JSONObject().put("checkoutId", id).put("url", "https://pay.example/checkout/$id").put("test", test)
    }

    action("pay_gw_test") { c ->
        val kind = c.str("kind"); val bizId = biz(c, kind)
        val g = gateways["$kind|$bizId"]?.takeIf { it.optString("status") == "active" && it.optString("mode") == "sandbox" }
            ?: throw Err(409, "gw_not_ready", "Save a sandbox gateway first", "আগে স্যান্ডবক্স গেটওয়ে সেভ করুন")
        checkout(null, g.optString("mode") == "sandbox")
    }

    action("pay_gw_checkout") { c ->
        val p = payReq(c); payerOf(c, p)
        val g = gateways["${p.optString("kind")}|${p.optString("bizId")}"]?.takeIf { it.optString("status") == "active" }
            ?: throw Err(409, "gw_off", "Online payment is off here", "এখানে অনলাইন পেমেন্ট বন্ধ")
        if (p.optString("status") !in setOf("open", "rejected")) throw Err(409, "pay_state", "Can't be done now", "এখন করা যায় না")
        checkout(p, g.optString("mode") == "sandbox")
    }

    action("pay_gw_status") { c ->
        // The id is the request's, or the checkout's that a return link carries.
        val p = pays[c.str("id")] ?: state.table("checkouts")[c.str("id")]?.let { pays[it.optString("payRequestId")] } ?: notFound()
        payerOf(c, p)
        // Nothing is paid through the stand-in: the result is only "success" once the business has confirmed.
        val paid = p.optString("status") in setOf("confirmed", "refund_claimed", "refunded")
        JSONObject().put("request", payView(p, c)).put("result", if (paid) "success" else "pending")
            .put("invoiceId", p.optString("invoiceId")).put("trxId", p.optJSONObject("claim")?.optString("trxId").orEmpty())
            .put("test", gateways["${p.optString("kind")}|${p.optString("bizId")}"]?.optString("mode") != "live")
            .put("amount", p.optDouble("amount"))
    }
    // A care package given (Appointments.kt) is billed too: the receipt holds what the desk took, and a package paid
    // online asks the patient for the price on that bill. The sale keeps both ids, which the app reads.
    val packageSell = actions.getValue("pro_package_sell")
    action("pro_package_sell") { c ->
        val out = packageSell(c)
        if (!out.optBoolean("created")) return@action out
        val s = state.table("pkgSales").getValue(out.getJSONObject("sale").getString("id"))
        val online = c.body.optString("pay") == "online"
        val inv = issue(c, "chamber", s.optString("providerUid"),
            listOf(JSONObject().put("name", s.optString("name")).put("qty", 1).put("price", s.optDouble("price"))), emptyList(), 0.0,
            if (online) emptyList() else objs(c.body.optJSONArray("payments")),
            JSONObject().put("patientUid", s.optString("patientUid"))
                .put("customer", JSONObject().put("name", s.optString("patientName")).put("phone", s.optString("patientPhone")))
                .put("refType", "pro_package").put("refId", s.getString("id")))
        s.put("invoiceId", inv.getString("id"))
        if (online) {
            try {
                s.put("payRequestId", newPayFor(c, inv, "package").getString("id"))
            } catch (e: Err) {
                out.put("payRequestError", if (c.body.optString("lang") == "bn") e.bn else e.en)
            }
        }
        out.put("invoice", inv)
        out.getJSONObject("sale").put("invoiceId", inv.getString("id")).put("payRequestId", s.optString("payRequestId"))
        out
    }

    // A home visit closed with its bill (Doctors.kt) gets its receipt: the lines, fees and discount, paid with the advance
    // paid online and what was taken. The booking keeps its id, which the app opens.
    val homeDone = actions.getValue("home_booking_done")
    action("home_booking_done") { c ->
        val out = homeDone(c)
        val b = state.table("homeBookings").getValue(c.str("id"))
        if (b.has("invoiceId") || !c.body.has("lines")) return@action out
        val inv = issue(c, "home", b.optString("providerUid"), objs(c.body.optJSONArray("lines")), objs(c.body.optJSONArray("fees")),
            c.body.optDouble("disc", 0.0), emptyList(),
            JSONObject().put("patientUid", b.optString("uid")).put("customer", JSONObject().put("name", b.optString("patientName")).put("phone", b.optString("phone")))
                .put("refType", "home_booking").put("refId", b.getString("id")))
        pays[b.optString("payRequestId")]?.takeIf { it.optString("status") == "confirmed" }?.let { pay(inv, min(it.optDouble("amount"), inv.optDouble("due")), "advance", "") }
        pay(inv, min(c.body.optDouble("taken", 0.0), inv.optDouble("due")), c.body.optString("method").ifBlank { "cash" }, c.body.optString("ref"))
        b.put("invoiceId", inv.getString("id"))
        out.getJSONObject("item").put("invoiceId", inv.getString("id"))
        out.put("invoice", inv)
    }

    // A counter sale with its payment is billed too (money() is registered after the shop's books): the app reads the
    // receipt from the reply's "invoice".
    val sale = actions.getValue("books_sale_add")
    action("books_sale_add") { c ->
        val out = sale(c)
        if (c.body.has("payments") && !c.body.has("rx")) {
            val totals = out.getJSONObject("sale").getJSONObject("totals")
            val lines = objs(c.body.optJSONArray("lines")).map {
                JSONObject().put("name", it.optString("name")).put("qty", it.optDouble("qty")).put("price", it.optDouble("unitPrice", 0.0))
                    .put("disc", it.optDouble("unitDisc", 0.0) * it.optDouble("qty"))
            }
            val customer = c.body.optJSONObject("customer") ?: JSONObject()
            out.put("invoice", issue(c, "pharmacy", state.table("sales").getValue(out.getString("id")).getString("shopId"), lines,
                emptyList(), r2(totals.optDouble("gross") - totals.optDouble("net")), objs(c.body.optJSONArray("payments")),
                JSONObject().put("customer", customer).put("patientUid", patientByPhone(customer.optString("phone")))
                    .put("refType", "sale").put("refId", out.getString("id"))))
        }
        out
    }
    // An order delivered with its lines (rx/RxDeliveredDeliver) is booked and taken off the shelf as a counter sale (the shop's
    // own books_sale_add above), billed with its fees and payments as the patient's receipt, and what was given is written on
    // the prescription as rx_dispense writes it, booked already.
    val orderUpdate = actions.getValue("rx_order_update")
    action("rx_order_update") { c ->
        val out = orderUpdate(c)
        val sent = objs(c.body.optJSONArray("lines"))
        if (c.body.optString("status") != "delivered" || sent.isEmpty()) return@action out
        val o = state.table("rxorders")[c.str("id")] ?: state.table("rxphotos").getValue(c.str("id"))
        val shopId = o.optString("pharmacyId")
        val shelf = state.table("shopItems").values.filter { it.optString("shopId") == shopId }
        val booked = sale(Call(c.server, c.path, JSONObject().put("shopId", shopId).put("source", "online").put("lines", JSONArray(sent.map { l ->
            JSONObject().put("name", l.optString("name")).put("qty", l.optDouble("qty", 1.0)).put("unitPrice", l.optDouble("price", 0.0))
                .put("unitDisc", l.optDouble("disc", 0.0) / l.optDouble("qty", 1.0))
                .put("itemId", shelf.firstOrNull { it.optString("name").equals(l.optString("name").trim(), true) }?.getString("id").orEmpty())
        })), c.uid, c.tokenIssuedAt, c.device, c.appVersion))
        val inv = issue(c, "pharmacy", shopId, sent, objs(c.body.optJSONArray("fees")), 0.0, objs(c.body.optJSONArray("payments")),
            JSONObject().put("customer", JSONObject().put("name", o.optString("patientName")).put("phone", o.optString("phone")))
                .put("patientUid", o.optString("patientUid").ifBlank { o.optString("uid") }).put("refType", "sale").put("refId", booked.getString("id")))
        o.put("invoiceId", inv.getString("id"))
        state.table("rx")[o.optString("rxId")]?.let { rx ->
            val meds = objs(rx.optJSONArray("medicines"))
            val given = sent.mapNotNull { l -> meds.indexOfFirst { it.optString("name").equals(l.optString("name").trim(), true) }.takeIf { it >= 0 }
                ?.let { JSONObject().put("i", it).put("qty", l.optDouble("qty", 1.0).toInt()) } }
            val at = System.currentTimeMillis()
            rx.put("dispensed", (rx.optJSONArray("dispensed") ?: JSONArray()).put(JSONObject().put("name", o.optString("pharmacyName"))
                .put("pharmacyId", shopId).put("at", at).put("items", JSONArray(given))))
            state.table("sales").getValue(booked.getString("id")).put("rxCode", rx.optString("code")).put("at", at)
        }
        out.put("invoice", view(inv, c))
    }
}
