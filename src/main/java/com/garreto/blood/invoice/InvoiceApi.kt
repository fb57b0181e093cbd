/*
 * Wraps one community endpoint: each suspend method builds a JSON body, sends it through call with
 * an action name, and turns the reply into model objects through parse, check, page, dayEnd or
 * expenses. Replies may nest the invoice under "invoice" or "item" or return it bare, so pick
 * evens this out before parsing. The internal body builders are pure functions. The readers rely
 * on time, dbl and objs to turn absent, null or malformed fields into zero, empty or default
 * values. No state is kept between calls.
 */
package com.garreto.blood.invoice

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.doctor.str
import com.garreto.blood.support.Tickets
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONArray
import org.json.JSONObject

object InvoiceApi {
    /**
     * The action name is written into the passed body itself, so the caller's JSONObject is
     * changed, and any "action" key it already held is replaced.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()) =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * Adds asUid only for a non-blank uid and returns the same object, so it can be chained
     * straight into call.
     */
    private fun asUid(o: JSONObject, uid: String?) = o.also { if (!uid.isNullOrBlank()) it.put("asUid", uid) }

    suspend fun ambFinish(
        reqId: String, fare: Double, extras: List<InvFee>, method: String,
        payLater: Boolean = false, lat: Double? = null, lng: Double? = null,
    ): AmbFinished {
        val body = JSONObject().put("reqId", reqId).put("fare", fare).put("method", method)
            .apply {
                if (extras.isNotEmpty()) put("extras", feesJson(extras))
                if (payLater) put("payLater", true)
                // Location is sent only when both coordinates are present; a lone latitude or
                // longitude is dropped.
                if (lat != null && lng != null) put("lat", lat).put("lng", lng)
            }
        // The reply is read twice: once for the invoice, and once for a payment-request error when
        // pay-later was asked.
        val res = call("ambreq_finish", body)
        // Some responses carry the invoice at the top level instead of under "invoice".
        val invoice = invoiceIn(res) ?: res.takeIf { it.has("no") && it.has("id") }?.let(::parse)
        // payError carries text only when pay-later was requested, the reply's payRequest is
        // missing or null, and payRequestError is present.
        val payError = if (payLater && res.isNull("payRequest")) {
            res.optString("payRequestError").takeIf { res.has("payRequestError") } ?: ""
        } else ""
        return AmbFinished(invoice, payError)
    }

    suspend fun chamberFee(
        appointmentId: String?, walkinId: String?, visitType: String, amount: Double,
        method: String, ref: String = "", doctorUid: String? = null, advance: Double = 0.0,
    ): Invoice = parse(
        pick(
            call(
                "chamber_fee_collect",
                JSONObject().put("visitType", visitType).put("amount", amount).put("method", method)
                    .apply {
                        // Advance is sent only for booked appointments and only when positive, so
                        // walk-ins never carry it.
                        if (appointmentId != null && advance > 0) put("advance", advance)
                    }
                    .also { if (!doctorUid.isNullOrBlank()) it.put("doctorUid", doctorUid) }
                    .also { if (ref.isNotBlank()) it.put("ref", ref.trim()) }
                    .apply {
                        // appointmentId wins when both ids are given; with neither, the body has
                        // no visit reference at all.
                        when {
                            appointmentId != null -> put("appointmentId", appointmentId)
                            walkinId != null -> put("walkinId", walkinId)
                        }
                    },
            ),
        ),
    )

    suspend fun chambers(doctorUid: String?): List<FeeChamber> {
        val body = JSONObject()
        if (!doctorUid.isNullOrBlank()) body.put("doctorUid", doctorUid)
        val res = call("assistant_chambers", body)
        // objs skips non-object entries, and chambers with a blank chamberKey are dropped after
        // mapping.
        return objs(res.optJSONArray("chambers")).map {
            FeeChamber(
                str(it, "chamberKey"), str(it, "name"), str(it, "nameBn"),
                str(it, "fee"), it.optBoolean("noFee"),
            )
        }.filter { it.chamberKey.isNotBlank() }
    }

    internal fun check(o: JSONObject): InvoiceCheck {
        val c = pick(o)
        // issuedAt is preferred, and a value of zero or below, as time returns for missing or
        // unparseable input, falls back to date.
        val iss = time(c, "issuedAt").takeIf { it > 0 } ?: time(c, "date")
        // lineCount stays null unless "lines" holds a JSON number, so a lines array gives null
        // here.
        return InvoiceCheck(
            bizName = str(c, "bizName"), kind = str(c, "kind"), no = str(c, "no"),
            issuedAt = iss, total = dbl(c, "total"),
            paid = dbl(c, "paid"), due = dbl(c, "due"),
            status = str(c, "status").ifBlank { "issued" },
            lineCount = (c.opt("lines") as? Number)?.toInt(),
            demo = c.optBoolean("demo") || c.optBoolean("isDemo"),
            voidedAt = time(c, "voidedAt"),
            sanctioned = c.optBoolean("sanctioned"),
            refunded = dbl(c, "refunded"),
            credited = dbl(c, "credited"),
        )
    }

    /**
     * The reply is discarded.
     */
    suspend fun checkin(appointmentId: String, doctorUid: String?) {
        val body = JSONObject().put("appointmentId", appointmentId)
        if (!doctorUid.isNullOrBlank()) body.put("doctorUid", doctorUid)
        call("chamber_checkin", body)
    }

    /**
     * Returns an empty object when both inputs are blank; labBill checks its length to decide
     * whether to send customer at all.
     */
    internal fun customerJson(name: String, phone: String): JSONObject = JSONObject().apply {
        if (name.isNotBlank()) put("name", name.trim())
        if (phone.isNotBlank()) put("phone", phone.trim())
    }

    /**
     * Each count takes either an array, counted by its length, or a plain number. Example: voids
     * [a, b] gives 2, while voids 5 gives 5. writeOffs may be an object read through its count.
     * The fourth count reads belowPrice as an array but falls back to the number under stockShort.
     */
    internal fun dayEnd(o: JSONObject): DayEnd = DayEnd(
        o.optJSONArray("voids")?.length() ?: o.optInt("voids"),
        o.optJSONArray("bigDiscounts")?.length() ?: o.optInt("bigDiscounts"),
        o.optJSONObject("writeOffs")?.optInt("count") ?: o.optInt("writeOffs"),
        o.optJSONArray("belowPrice")?.length() ?: o.optInt("stockShort"),
        str(o, "note"),
    )

    /**
     * Any failure, including a timeout, yields null instead of an exception.
     */
    suspend fun daySummary(kind: String, bizId: String): DayEnd? = try {
        dayEnd(call("invoice_day_summary", JSONObject().put("kind", kind).put("bizId", bizId)))
    } catch (e: Throwable) {
        // TimeoutCancellationException is a CancellationException subclass, so it is excluded here
        // to be handled as an ordinary failure; other cancellation is rethrown so the caller's
        // scope still stops.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }

    /**
     * Lines are left out when empty, but fees and payments are left out only when null, so an
     * empty list still goes as an empty array.
     */
    internal fun deliveredBody(orderId: String, lines: List<InvLine>, fees: List<InvFee>?, payments: JSONArray?): JSONObject =
        JSONObject().put("id", orderId).put("status", "delivered")
            .apply {
                if (lines.isNotEmpty()) put("lines", linesJson(lines))
                if (fees != null) put("fees", feesJson(fees))
                if (payments != null) put("payments", payments)
            }

    /**
     * A non-null amount at or below 0.004 counts as nothing paid and gives an empty array: 0.003
     * yields [], while 0.01 yields one entry. A null amount still yields one entry carrying only
     * method and ref.
     */
    fun deliveredPayments(amount: Double?, method: String, ref: String = ""): JSONArray =
        if (amount != null && amount <= 0.004) JSONArray() else paymentsJson(amount, method, ref)

    suspend fun expenses(month: String, asUid: String? = null): Expenses =
        expenses(call("my_expenses", asUid(JSONObject().put("month", month), asUid)), month)

    /**
     * Every kind in InvoiceKinds.ALL gets an entry, zero when byKind lacks it, kept in that list's
     * order by LinkedHashMap; byKind keys outside the list are ignored.
     */
    internal fun expenses(o: JSONObject, month: String): Expenses {
        val byKind = o.optJSONObject("byKind") ?: JSONObject()
        val total = dbl(o, "total")
        val map = LinkedHashMap<String, Double>()
        for (k in InvoiceKinds.ALL) map[k] = dbl(byKind, k)
        return Expenses(month, total, map, o.optInt("count"), dbl(o, "paid"), dbl(o, "refunded"), dbl(o, "due"))
    }

    internal fun feesJson(fees: List<InvFee>): JSONArray =
        JSONArray(fees.map { JSONObject().put("label", it.label).put("amount", it.amount) })

    suspend fun get(id: String, asUid: String? = null): Invoice =
        parse(pick(call("invoice_get", asUid(JSONObject().put("id", id), asUid))))

    /**
     * Null when there is no "invoice" object or when the parsed id is blank.
     */
    fun invoiceIn(o: JSONObject): Invoice? =
        o.optJSONObject("invoice")?.let(::parse)?.takeIf { it.id.isNotBlank() }

    /**
     * customerJson is built twice, once to test and once to send. Discount goes only when
     * positive. A non-null payAmount of zero or below sends an empty payments array; null or a
     * positive amount sends one entry from paymentsJson.
     */
    suspend fun labBill(
        labOrderId: String?, lines: List<InvLine>, customerName: String, customerPhone: String,
        fees: List<InvFee>, disc: Double, payAmount: Double?, payMethod: String, payRef: String = "",
    ): Invoice = parse(pick(call("lab_bill_create", JSONObject()
        .apply { if (labOrderId != null) put("labOrderId", labOrderId) }
        .also { if (lines.isNotEmpty()) it.put("lines", linesJson(lines)) }
        .also { if (customerJson(customerName, customerPhone).length() > 0) it.put("customer", customerJson(customerName, customerPhone)) }
        .also { if (fees.isNotEmpty()) it.put("fees", feesJson(fees)) }
        .also { if (disc > 0) it.put("disc", disc) }
        .put("payments", if (payAmount != null && payAmount <= 0) JSONArray() else paymentsJson(payAmount, payMethod, payRef))),
    ))

    internal fun linesJson(lines: List<InvLine>): JSONArray = JSONArray(
        lines.map {
            // qty, price and disc are always sent, unit and code only when non-blank; the amount
            // and net fields that parse fills are not sent.
            JSONObject().put("name", it.name).put("qty", it.qty).put("price", it.price).put("disc", it.disc)
                .apply {
                    if (it.unit.isNotBlank()) put("unit", it.unit)
                    if (it.code.isNotBlank()) put("code", it.code)
                }
        },
    )

    suspend fun listBiz(
        kind: String,
        bizId: String,
        period: String,
        q: String = "",
        cursor: String? = null,
        dueOnly: Boolean = false,
    ): InvoicePage = page(
        call(
            "invoice_list_biz",
            JSONObject().put("kind", kind).put("bizId", bizId).put("period", period)
                .apply {
                    // Search text is trimmed, cursor is passed on as given for paging, and dueOnly
                    // is sent only when true.
                    if (q.isNotBlank()) put("q", q.trim())
                    if (cursor != null) put("cursor", cursor)
                    if (dueOnly) put("dueOnly", true)
                },
        ),
    )

    /**
     * Paging follows the cursor of the previous InvoicePage; pass null for the first page.
     */
    suspend fun mine(asUid: String? = null, cursor: String? = null): InvoicePage =
        page(call("my_invoices", asUid(JSONObject(), asUid).apply { if (cursor != null) put("cursor", cursor) }))

    internal fun page(o: JSONObject): InvoicePage {
        val items = o.optJSONArray("items")
        // A blank cursor or the literal text "null" both mean there is no further page.
        val cursor = str(o, "cursor").takeIf { it.isNotBlank() && it != "null" }
        val sumObj = o.optJSONObject("sum")
        val invoices = objs(items).map { parse(it) }
        // sum is null when the reply has no sum object, and dues is empty when "dues" is absent.
        val sum = sumObj?.let {
            BizSum(it.optInt("count"), dbl(it, "total"), dbl(it, "received"), dbl(it, "refunded"), dbl(it, "due"))
        }
        val dues = objs(o.optJSONArray("dues")).map { CustomerDue(str(it, "name"), it.optInt("n"), dbl(it, "due")) }
        return InvoicePage(invoices, cursor, sum, dues)
    }

    fun parse(o: JSONObject): Invoice {
        val cust = o.optJSONObject("customer") ?: JSONObject()
        // qty falls back to 1.0 when missing, and a NaN result is also mapped to 1.0. net stays
        // null unless present and non-null.
        val lines = objs(o.optJSONArray("lines")).map {
            InvLine(
                str(it, "name"),
                it.optDouble("qty", 1.0).takeIf { n -> !n.isNaN() } ?: 1.0,
                str(it, "unit"), dbl(it, "price"),
                dbl(it, "disc"), dbl(it, "amount"), str(it, "code"),
                if (it.has("net") && !it.isNull("net")) dbl(it, "net") else null,
            )
        }
        val fees = objs(o.optJSONArray("fees")).map { InvFee(str(it, "label"), dbl(it, "amount")) }
        val payments = objs(o.optJSONArray("payments")).map {
            // A payment with a blank method is read as cash.
            InvPayment(time(it, "at"), dbl(it, "amount"), str(it, "method").ifBlank { "cash" }, str(it, "ref"))
        }
        // Keeps absent apart from zero: a missing or null chartFare gives null, while a present
        // one gives its int value.
        val chartFare = if (o.has("chartFare") && !o.isNull("chartFare")) o.optInt("chartFare") else null
        val returns = objs(o.optJSONArray("returns")).map { r ->
            InvReturn(
                time(r, "at"),
                objs(r.optJSONArray("lines")).map { l ->
                    InvReturnLine(l.optInt("i"), str(l, "name"), dbl(l, "qty"), dbl(l, "amount"))
                },
                dbl(r, "amount"), str(r, "note"), str(r, "byName"), dbl(r, "credit"),
            )
        }
        // Arguments are positional, so their order must match the Invoice constructor exactly.
        // Status defaults to "issued", and demo holds if either demo or isDemo is set.
        return Invoice(
            str(o, "id"), str(o, "no"), str(o, "kind"),
            str(o, "bizId"), str(o, "bizName"), str(o, "bizPhone"), str(o, "bizAddress"),
            str(o, "patientUid"),
            str(cust, "name"), str(cust, "phone"),
            str(o, "refType"), str(o, "refId"),
            lines,
            dbl(o, "subtotal"), dbl(o, "disc"),
            fees,
            dbl(o, "total"), dbl(o, "paid"), dbl(o, "due"),
            payments,
            str(o, "status").ifBlank { "issued" },
            str(o, "voidReason"), time(o, "issuedAt"),
            str(o, "issuedBy"), str(o, "deviceId"),
            o.optBoolean("offline"),
            str(o, "verifyCode"), str(o, "verifyUrl"),
            o.optBoolean("overFare"),
            o.optBoolean("canManage"),
            o.optBoolean("demo") || o.optBoolean("isDemo"),
            chartFare,
            str(o, "voidNote"), time(o, "voidedAt"),
            str(o, "footer"), dbl(o, "refunded"),
            returns,
            str(o, "issuedByName"), str(o, "voidedByName"), str(o, "approvedByName"),
            dbl(o, "credited"),
        )
    }

    /**
     * ref is trimmed and sent only when non-blank.
     */
    suspend fun pay(id: String, amount: Double, method: String, ref: String = ""): Invoice =
        parse(pick(call("invoice_pay", JSONObject().put("id", id).put("amount", amount).put("method", method)
            .apply { if (ref.isNotBlank()) put("ref", ref.trim()) })))

    /**
     * Always returns exactly one entry; ref is sent as given, without trimming.
     */
    internal fun paymentsJson(amount: Double?, method: String, ref: String = ""): JSONArray = JSONArray(listOf(
        JSONObject().put("method", method).apply {
            if (amount != null) put("amount", amount)
            if (ref.isNotBlank()) put("ref", ref)
        },
    ))

    /**
     * Tries "invoice", then "item", then the object itself, so a bare invoice reply parses too.
     */
    internal fun pick(o: JSONObject): JSONObject =
        o.optJSONObject("invoice") ?: o.optJSONObject("item") ?: o

    // Falls back to a support ticket when the server cannot record the report.
    suspend fun reportOvercharge(invoice: Invoice, paid: Double?, note: String) {
        // failure holds the caught error for handling after the try, or null when the report was
        // recorded.
        val failure = try {
            val body = JSONObject().put("id", invoice.id)
                .apply {
                    if (note.isNotBlank()) put("note", note.trim())
                    if (paid != null) put("paid", paid)
                }
            call("invoice_report", body)
            null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            e
        }
        if (failure != null) {
            // A ServerError with any other code is rethrown. Errors with a null code,
            // "unknown_action" or "not_found", and any non-server failure including timeouts, fall
            // through to the ticket.
            if (failure is ServerError && failure.code !in setOf(null, "unknown_action", "not_found")) throw failure
            val total = InvoiceText.money(invoice.total, false)
            val paidText = paid?.let { ", \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09bf " + InvoiceText.money(it, false) } ?: ""
            val noteText = note.trim().takeIf { it.isNotEmpty() }?.let { "\u0964 " + it } ?: ""
            // The ticket text joins fixed text with the invoice number, business name, formatted
            // total, the optional paid amount and the trimmed note.
            val text = "\u09b0\u09b8\u09bf\u09a6\u09c7\u09b0 \u099a\u09c7\u09af\u09bc\u09c7 \u09ac\u09c7\u09b6\u09bf \u09a8\u09bf\u09af\u09bc\u09c7\u099b\u09c7 \u2014 \u09b0\u09b8\u09bf\u09a6 " +
                invoice.no + " (" + invoice.bizName + "), \u09b0\u09b8\u09bf\u09a6\u09c7 " + total + paidText + noteText
            // This call is not wrapped, so anything it throws reaches the caller.
            Tickets.create("ambulance", text)
        }
    }

    /**
     * Only positive quantities are sent, and an index in noRestock adds restock false. Example:
     * back {0: 2.0, 1: 0.0} with noRestock {0} gives lines [{i: 0, qty: 2.0, restock: false}]. An
     * all-zero map still sends an empty lines array.
     */
    internal fun returnBody(id: String, back: Map<Int, Double>, note: String, noRestock: Set<Int> = emptySet()): JSONObject {
        val lines = JSONArray()
        back.filterValues { it > 0 }.forEach { (i, q) -> lines.put(JSONObject().put("i", i).put("qty", q).apply { if (i in noRestock) put("restock", false) }) }
        return JSONObject().put("id", id).put("lines", lines).apply { if (note.isNotBlank()) put("note", note.trim()) }
    }

    suspend fun returnLines(id: String, back: Map<Int, Double>, note: String, noRestock: Set<Int> = emptySet()): Invoice =
        parse(pick(call("invoice_return", returnBody(id, back, note, noRestock))))

    /**
     * Null when the order-update reply carries no usable invoice.
     */
    suspend fun rxDelivered(orderId: String, lines: List<InvLine>, fees: List<InvFee>? = null, payments: JSONArray? = null): Invoice? =
        invoiceIn(call("rx_order_update", deliveredBody(orderId, lines, fees, payments)))

    /**
     * Numbers are taken as epoch milliseconds as they stand. Strings are tried first as an
     * integer, then against the date formats in turn. Missing, null or unparseable values return
     * 0.
     */
    internal fun time(o: JSONObject, k: String): Long {
        if (!o.has(k) || o.isNull(k)) return 0
        o.opt(k).let { v ->
            when (v) {
                is Number -> return v.toLong()
                else -> {
                    val s = v?.toString()?.trim().orEmpty()
                    s.toLongOrNull()?.let { return it }
                    // Order matters: DateFormat.parse accepts trailing text, so a zone-less format
                    // would also match a string with an offset and silently drop that offset.
                    val formats = listOf(
                        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                        "yyyy-MM-dd'T'HH:mm:ssXXX",
                        "yyyy-MM-dd'T'HH:mm:ss.SSS",
                        "yyyy-MM-dd'T'HH:mm:ss",
                    )
                    for (fmt in formats) {
                        // A new formatter is made for each attempt, since SimpleDateFormat holds
                        // mutable parse state; zone-less strings are read as UTC.
                        val format = SimpleDateFormat(fmt, Locale.US)
                        format.timeZone = TimeZone.getTimeZone("UTC")
                        // Fractional seconds are cut to milliseconds before parsing.
                        val date = try {
                            // Example: "12:00:00.123456Z" becomes "12:00:00.123Z", which the SSS
                            // patterns can read.
                            format.parse(s.replace(Regex("(\\.\\d{3})\\d+"), "\$1"))
                        } catch (e: Throwable) {
                            if (e is CancellationException && e !is TimeoutCancellationException) throw e
                            null
                        }
                        if (date != null) return date.time
                    }
                }
            }
        }
        return 0
    }

    /**
     * The reply is read by check rather than parse, so it yields the summary fields only.
     */
    suspend fun verify(code: String): InvoiceCheck = check(call("invoice_verify", JSONObject().put("code", code)))

    suspend fun void(id: String, reasonCode: String, note: String, refund: Double? = null, backMethod: String = "cash"): Invoice =
        parse(pick(call("invoice_void", voidBody(id, reasonCode, note, refund, backMethod))))

    internal fun voidBody(id: String, reasonCode: String, note: String, refund: Double? = null, backMethod: String = "cash"): JSONObject =
        JSONObject().put("id", id).put("reason", reasonCode)
            .apply {
                if (note.isNotBlank()) put("note", note.trim())
                // A refund is sent only above 0.004, as an object holding the amount and
                // backMethod.
                if (refund != null && refund > 0.004) put("refund", JSONObject().put("amount", refund).put("method", backMethod))
            }

    /**
     * Missing, null, non-numeric or NaN values all read as 0.0.
     */
    private fun dbl(o: JSONObject, k: String) =
        if (o.isNull(k) || !o.has(k)) 0.0 else o.optDouble(k, 0.0).takeIf { !it.isNaN() } ?: 0.0

    /**
     * A null array gives an empty list, and entries that are not objects are skipped.
     */
    private fun objs(a: JSONArray?) = if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.optJSONObject(it) }
}
