/*
 * Wraps the payment-request server actions as suspend calls. Each public method builds a
 * JSONObject body, hands it to call together with an action name, and turns the reply into a
 * model. Request replies go through pick and then parse, settings replies through settings, and a
 * confirmation through InvoiceApi. Payer-side methods take an optional asUid, which is added to
 * the body only when it is non-blank. Parsing tolerates gaps: dbl and objs turn absent or null
 * values into 0.0 or empty lists, and missing nested objects become null fields.
 */
package com.garreto.blood.pay

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.InvoiceApi
import org.json.JSONArray
import org.json.JSONObject

/**
 * Payment requests: the payer's side (get, list, claim, report, start a due or review payment)
 * and the business side (ask, confirm, reject, payment numbers and advances). Every call goes to
 * /api/community with an action; the answer carries the request under "request".
 */
object PayApi {

    /**
     * Unwraps the reply with pick, so a reply that nests the request under "request" or "item", or
     * returns it bare, parses the same way.
     */
    suspend fun get(id: String, asUid: String? = null): PayRequest =
        parse(pick(call("pay_request_get", asUid(JSONObject().put("id", id), asUid))))

    /**
     * Sends "cursor" only when one is given, so the first page goes out without the key.
     */
    suspend fun mine(asUid: String? = null, cursor: String? = null): PayPage {
        val o = call("my_payments", asUid(JSONObject().apply { if (cursor != null) put("cursor", cursor) }, asUid))
        // A blank returned cursor becomes null, which tells the caller there is no further page to
        // ask for.
        return PayPage(objs(o.optJSONArray("items")).map(::parse), o.str("cursor").ifBlank { null })
    }

    /**
     * Takes no asUid, so the request is always created as the signed-in caller.
     */
    suspend fun create(refType: String, refId: String, purpose: String): PayRequest =
        parse(pick(call("pay_request_create", JSONObject().put("refType", refType).put("refId", refId).put("purpose", purpose))))

    /**
     * All four claim fields are sent as given, with no trimming or checks here.
     */
    suspend fun claim(id: String, method: String, trxId: String, senderLast4: String, asUid: String? = null): PayRequest =
        parse(pick(call("pay_claim", asUid(JSONObject().put("id", id).put("method", method)
            .put("trxId", trxId).put("senderLast4", senderLast4), asUid))))

    /** Confirms the money came; the answer is the receipt the payer gets. */
    suspend fun confirm(id: String, checks: Set<String>): Invoice =
        InvoiceApi.parse(InvoiceApi.pick(call("pay_confirm", JSONObject().put("id", id).put("checks", JSONArray(checks.toList())))))

    /**
     * A blank note is left out of the body and a non-blank one is trimmed, so "  late " is sent as
     * "late".
     */
    suspend fun reject(id: String, reason: String, note: String): PayRequest =
        parse(pick(call("pay_reject", JSONObject().put("id", id).put("reason", reason)
            .apply { if (note.isNotBlank()) put("note", note.trim()) })))

    /**
     * Any reply is discarded; only a thrown error tells the caller the report failed.
     */
    suspend fun report(id: String, reason: String, note: String, asUid: String? = null) {
        call("pay_report", asUid(JSONObject().put("id", id).put("reason", reason)
            .apply { if (note.isNotBlank()) put("note", note.trim()) }, asUid))
    }

    /** The payer's answer about a refund: "yes" (got it), "no" (didn't come) or "cash" (given in cash instead). */
    suspend fun refundAck(id: String, answer: String, refundId: String = "", asUid: String? = null): PayRequest =
        parse(pick(call("pay_refund_ack", asUid(JSONObject().put("id", id).put("answer", answer)
            .apply { if (refundId.isNotBlank()) put("refundId", refundId) }, asUid))))

    /**
     * Sends only the invoice id, and the reply's request is parsed like any other.
     */
    suspend fun dueStart(invoiceId: String, asUid: String? = null): PayRequest =
        parse(pick(call("pay_due_start", asUid(JSONObject().put("invoiceId", invoiceId), asUid))))

    /**
     * Uses the "review_pay" action, keyed by the lab order rather than by a request id.
     */
    suspend fun reviewStart(labOrderId: String, asUid: String? = null): PayRequest =
        parse(pick(call("review_pay", asUid(JSONObject().put("labOrderId", labOrderId), asUid))))

    /**
     * Returns nothing, and the reply is ignored.
     */
    suspend fun doctorAbsent(appointmentId: String, asUid: String? = null) {
        call("appt_doctor_absent", asUid(JSONObject().put("appointmentId", appointmentId), asUid))
    }

    /**
     * The reply goes through settings, which accepts the settings either wrapped or flat.
     */
    suspend fun methodsGet(kind: String, bizId: String): PaySettings =
        settings(call("pay_methods_get", JSONObject().put("kind", kind).put("bizId", bizId)))

    /** Saves a chamber's advances and online refund hours, in the body ProPay writes. */
    suspend fun methodsSave(kind: String, bizId: String, advance: List<ChamberAdvance>?, onlineRefundHours: Int?): PaySettings =
        settings(call("pay_methods_set", JSONObject().put("kind", kind).put("bizId", bizId).apply {
            // A null list leaves "advance" out of the body entirely, while a list sends only its
            // entries with on set, so switched-off chambers are not written.
            if (advance != null) put("advance", JSONArray(advance.filter { it.on }.map {
                // Math.round on the Double amount sends a whole number, so 250.6 goes out as 251
                // and 250.4 as 250.
                JSONObject().put("chamberKey", it.chamberKey).put("amount", Math.round(it.amount))
                    .put("refundableUntilHoursBefore", it.refundableUntilHoursBefore)
            }))
        }.put("onlineRefundHours", onlineRefundHours ?: JSONObject.NULL)))

    /**
     * Always uses kind "chamber", and a null hours value is sent as an explicit JSON null rather
     * than being dropped, so the key is present either way.
     */
    suspend fun onlineRefundSet(bizId: String, hours: Int?): PaySettings =
        settings(call("pay_methods_set", JSONObject().put("kind", "chamber").put("bizId", bizId)
            .put("onlineRefundHours", hours ?: JSONObject.NULL)))

    /** A business's payment requests of a month ("yyyy-MM"), by status ("all" for every one), and the month's sums. */
    suspend fun bizList(kind: String, bizId: String, month: String, status: String = "all"): Pair<List<PayRequest>, PaySummary> {
        // Status "all" is passed through unchanged, like any other status filter.
        val o = call("pay_list_biz", JSONObject().put("kind", kind).put("bizId", bizId).put("month", month).put("status", status))
        // A missing summary falls back to an empty object, so every count becomes 0.
        val sum = o.optJSONObject("summary") ?: JSONObject()
        // collected stays null unless the key is present and non-null, so a real 0.0 can be told
        // apart from no figure at all.
        return objs(o.optJSONArray("items")).map(::parse) to PaySummary(
            if (sum.has("collected") && !sum.isNull("collected")) dbl(sum, "collected") else null,
            sum.optInt("open"), sum.optInt("pending"), sum.optInt("count"))
    }

    /** The month's payment requests as CSV text. */
    suspend fun exportCsv(kind: String, bizId: String, month: String): String =
        call("pay_export_csv", JSONObject().put("kind", kind).put("bizId", bizId).put("month", month)).str("csv")

    /** Saves the payee numbers; a new or changed number starts after the cool-off. */
    suspend fun methodsSet(kind: String, bizId: String, methods: List<PayMethod>): PaySettings =
        settings(call("pay_methods_set", JSONObject().put("kind", kind).put("bizId", bizId).put("methods", JSONArray(methods.map {
            // Each method is sent with its four editable fields, and pendingUntil is not sent
            // back.
            JSONObject().put("method", it.method).put("number", it.number).put("type", it.type).put("active", it.active)
        }))))

    /** Freezes every payee number until an admin checks. */
    suspend fun freeze(kind: String, bizId: String): PaySettings =
        settings(call("pay_methods_freeze", JSONObject().put("kind", kind).put("bizId", bizId)))

    /** The request object of an answer: under "request", else "item", else the answer itself. */
    internal fun pick(o: JSONObject): JSONObject = o.optJSONObject("request") ?: o.optJSONObject("item") ?: o

    /**
     * Shared by every settings call, including methodsGet, methodsSave, onlineRefundSet,
     * methodsSet and freeze.
     */
    fun settings(o: JSONObject): PaySettings {
        // Reads the "settings" object when it is present, else treats the whole reply as the
        // settings.
        val s = o.optJSONObject("settings") ?: o
        return PaySettings(
            methods = objs(s.optJSONArray("methods")).map(::method),
            advances = objs(s.optJSONArray("advances") ?: s.optJSONArray("advance")).map {
                // When the key is absent, the refund window defaults to 24 hours, and fee is null
                // unless it is present and non-null.
                ChamberAdvance(it.str("chamberKey"), it.str("name"), it.str("nameBn"), dbl(it, "amount"),
                    it.optInt("refundableUntilHoursBefore", 24), if (it.has("fee") && !it.isNull("fee")) dbl(it, "fee") else null)
            },
            pendingUntil = InvoiceApi.time(s, "pendingUntil").takeIf { it > 0 },
            changes = objs(s.optJSONArray("changes")).map {
                // Each change row keeps only the last four digits of the old and new numbers, plus
                // the time of the change.
                PayMethodChange(it.str("method"), it.str("change"), it.str("oldLast4"), it.str("newLast4"), InvoiceApi.time(it, "at"))
            },
            frozen = s.optBoolean("frozen"),
            frozenSince = InvoiceApi.time(s, "frozenSince"),
            onlineRefundHours = if (s.has("onlineRefundHours") && !s.isNull("onlineRefundHours")) s.optInt("onlineRefundHours") else null,
            advanceAllowed = s.optBoolean("advanceAllowed"),
        )
    }

    /**
     * Builds a PayRequest field by field, with the nested claim, refund, refund-due and proof
     * objects each null when absent.
     */
    fun parse(o: JSONObject): PayRequest {
        val claim = o.optJSONObject("claim")?.let {
            PayClaim(it.str("method"), it.str("trxId"), it.str("senderLast4"), InvoiceApi.time(it, "at"), it.str("by"), it.str("byName"))
        }
        val refund = o.optJSONObject("refund")?.let {
            PayRefund(it.str("trxId"), dbl(it, "amount"), InvoiceApi.time(it, "at"), InvoiceApi.time(it, "ackAt"), dbl(it, "received"), it.str("via"))
        }
        val due = o.optJSONObject("refundDue")?.let {
            // When "left" is absent, the amount still owed is taken as the full amount, so
            // {"amount": 300} gives left 300, while an explicit null left reads as 0.0 through
            // dbl.
            PayRefundDue(InvoiceApi.time(it, "at"), it.str("why"), dbl(it, "amount"), if (it.has("left")) dbl(it, "left") else dbl(it, "amount"))
        }
        val proof = o.optJSONObject("proof")?.let {
            // A proof without its own requestId borrows the id of the request around it.
            PayProof(it.str("requestId").ifBlank { o.str("id") }, it.str("bizName"), dbl(it, "amount"), it.str("method"), it.str("trxId"),
                InvoiceApi.time(it, "sentAt"), InvoiceApi.time(it, "confirmedAt"), it.str("regNo"), it.str("regBody"),
                it.str("booking"), dbl(it, "owedLeft"), it.str("note"))
        }
        // A blank status is read as "open".
        return PayRequest(
            id = o.str("id"), kind = o.str("kind"), bizId = o.str("bizId"), bizName = o.str("bizName"),
            payerUid = o.str("payerUid"), payerName = o.str("payerName"),
            refType = o.str("refType"), refId = o.str("refId"), purpose = o.str("purpose"),
            amount = dbl(o, "amount"),
            methods = objs(o.optJSONArray("methods")).map(::method),
            status = o.str("status").ifBlank { "open" },
            claim = claim,
            confirmedAt = InvoiceApi.time(o, "confirmedAt"), confirmedBy = o.str("confirmedBy"),
            rejectReason = o.str("rejectReason"), rejectNote = o.str("rejectNote"), rejectedAt = InvoiceApi.time(o, "rejectedAt"),
            refund = refund, invoiceId = o.str("invoiceId"),
            expiresAt = InvoiceApi.time(o, "expiresAt"), createdAt = InvoiceApi.time(o, "createdAt"),
            refundableUntil = InvoiceApi.time(o, "refundableUntil"),
            demo = o.optBoolean("demo"), refundDue = due, policy = o.str("policy"), demoNote = o.str("demoNote"),
            gateway = o.str("gateway"), gatewayMode = o.str("gatewayMode"), paidVia = o.str("paidVia"),
            gatewayTrxId = o.str("gatewayTrxId"), overClaimTrx = o.str("overClaimTrx"),
            bizNotes = o.optJSONArray("bizNotes")?.let { a -> (0 until a.length()).map { a.optString(it) } }.orEmpty(),
            refunds = objs(o.optJSONArray("refunds")).map {
                // Each refund row keeps its own state and the way it was settled, apart from the
                // single refund object above.
                PayRefundRow(it.str("id"), dbl(it, "amount"), it.str("via"), it.str("trxId"), it.str("state"), it.str("settledHow"), InvoiceApi.time(it, "at"))
            },
            proof = proof,
            claimedByMe = o.optBoolean("claimedByMe"),
        )
    }

    /**
     * The type defaults to "personal". A method counts as active when "active" is absent or is not
     * false, and a pendingUntil of 0 or less becomes null.
     */
    private fun method(it: JSONObject) = PayMethod(
        it.str("method"), it.str("number"), it.str("type").ifBlank { "personal" },
        !it.has("active") || it.optBoolean("active", true),
        InvoiceApi.time(it, "pendingUntil").takeIf { t -> t > 0 },
    )

    /**
     * Writes "action" into the given body itself, so each body is built fresh for one call.
     */
    private suspend fun call(action: String, body: JSONObject): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * Adds "asUid" to the same object and returns it, so it can wrap a body inline.
     */
    private fun asUid(o: JSONObject, uid: String?) = o.also { if (!uid.isNullOrBlank()) it.put("asUid", uid) }

    /**
     * Returns 0.0 for an absent key, a JSON null, a value optDouble cannot read, or NaN.
     */
    private fun dbl(o: JSONObject, k: String) =
        if (!o.has(k) || o.isNull(k)) 0.0 else o.optDouble(k, 0.0).takeIf { !it.isNaN() } ?: 0.0

    /**
     * A null array gives an empty list, and entries that are not objects are skipped rather than
     * failing.
     */
    private fun objs(a: JSONArray?) = if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.optJSONObject(it) }
}
