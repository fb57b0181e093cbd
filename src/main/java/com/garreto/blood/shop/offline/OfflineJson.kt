/*
 * Converts offline operations and invoices to JSON for the local store, and reads stored receipts
 * back. opData builds one payload per OffOp subtype, taking payments, fees and totals from the
 * matching Invoice when one is passed. invoice writes the full snapshot that InvoiceApi.parse
 * reads, and receipt wraps that snapshot with sync state. receiptOf reverses receipt and always
 * marks the parsed invoice offline. Customer and walk-in data in the payloads is trimmed and
 * length-capped, and phones are reduced to digits and '+', which scrubPhone can then strip from a
 * copy.
 */
package com.garreto.blood.shop.offline

import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.work.latinDigits
import org.json.JSONArray
import org.json.JSONObject

/**
 * Op payloads as the local store persists them + the [Invoice] snapshot as JSON.
 */
internal object OfflineJson {
    /** The customer blob an op replays with — omitted when blank; phone folds to ASCII
     *  digits and '+'. */
    private fun customer(name: String, phone: String): JSONObject? {
        // Only non-blank parts are added, so an object with no keys means there is no customer
        // data to send.
        val o = JSONObject()
        if (name.isNotBlank()) o.put("name", name.trim().take(80))
        // After latinDigits, every character except 0-9 and '+' is dropped, so spaces, dashes and
        // brackets in a phone vanish.
        val digits = phone.latinDigits().filter { it in '0'..'9' || it == '+' }.toString()
        // The phone is capped at 20 characters, and it is left out when nothing survives the
        // filter.
        if (digits.isNotBlank()) o.put("phone", digits.take(20))
        // Returning null lets callers skip the "customer" key entirely through ?.let.
        return if (o.length() > 0) o else null
    }

    /** A single payment that settles the bill leaves out its amount. */
    private fun payments(inv: Invoice): JSONArray {
        // With exactly one payment and nothing due (due zero or negative), no entry gets an
        // amount. For example, a single payment of 500 on a 500 total with due 0 writes only the
        // method. Two payments, or any due above 0, write every amount.
        val cashHidden = inv.payments.size == 1 && inv.due <= 0.0
        // Each entry carries the method, the amount unless hidden, and ref only when it is
        // non-blank.
        return JSONArray(inv.payments.map { p ->
            JSONObject().put("method", p.method)
                .apply { if (!cashHidden) put("amount", p.amount) }
                .apply { if (p.ref.isNotBlank()) put("ref", p.ref) }
        })
    }

    /**
     * Op payloads carry only the invoice total, under the "totals" key.
     */
    private fun totals(inv: Invoice): JSONObject = JSONObject().put("total", inv.total)

    /** The full invoice snapshot, in the shape [InvoiceApi.parse] reads. */
    fun invoice(i: Invoice): JSONObject = JSONObject()
        .put("id", i.id).put("no", i.no).put("kind", i.kind)
        .put("bizId", i.bizId).put("bizName", i.bizName)
        .put("bizPhone", i.bizPhone).put("bizAddress", i.bizAddress)
        .put("patientUid", i.patientUid)
        .put("customer", JSONObject().apply {
            if (i.customerName.isNotBlank()) put("name", i.customerName)
            if (i.customerPhone.isNotBlank()) put("phone", i.customerPhone)
        })
        .put("refType", i.refType).put("refId", i.refId)
        .put("lines", JSONArray(i.lines.map { l ->
            JSONObject().put("name", l.name).put("qty", l.qty).put("unit", l.unit)
                .put("price", l.price).put("disc", l.disc).put("amount", l.amount)
                .put("code", l.code)
        }))
        .put("subtotal", i.subtotal).put("disc", i.disc)
        .put("fees", JSONArray(i.fees.map { f ->
            JSONObject().put("label", f.label).put("amount", f.amount)
        }))
        .put("total", i.total).put("paid", i.paid).put("due", i.due)
        .put("refunded", i.refunded).put("credited", i.credited)
        .put("payments", JSONArray(i.payments.map { p ->
            JSONObject().put("at", p.at).put("amount", p.amount)
                .put("method", p.method).put("ref", p.ref)
        }))
        .put("status", i.status).put("voidReason", i.voidReason)
        .put("voidNote", i.voidNote).put("voidedAt", i.voidedAt)
        .put("issuedAt", i.issuedAt).put("issuedBy", i.issuedBy)
        .put("deviceId", i.deviceId).put("offline", i.offline)
        .apply { if (i.issuedByName.isNotBlank()) put("issuedByName", i.issuedByName) }
        .apply { if (i.approvedByName.isNotBlank()) put("approvedByName", i.approvedByName) }
        .put("verifyCode", i.verifyCode).put("verifyUrl", i.verifyUrl)
        .put("demo", i.demo).put("canManage", i.canManage).put("footer", i.footer)

    /**
     * Each OffOp subtype gets its own key set. For Sale and LabBill, a null inv sends an empty
     * payments array and no totals. For Fee, a null inv just omits totals. The other subtypes
     * ignore inv.
     */
    fun opData(op: OffOp, inv: Invoice?): JSONObject = when (op) {
        is OffOp.Sale -> JSONObject()
            .put("lines", JSONArray(op.lines.map { l ->
                JSONObject().put("name", l.name.trim()).put("qty", l.qty)
                    .put("price", OffMoney.r2(l.price))
                    .put("mode", if (l.fromStock) "stock" else "nostock")
                    .apply { if (!l.itemId.isNullOrBlank()) put("itemId", l.itemId) }
                    .apply { if (!l.itemId.isNullOrBlank() && l.pack.isNotBlank()) put("pack", l.pack) }
                    .apply { if (l.disc > 0.004) put("disc", OffMoney.r2(l.disc)) }
                    .apply { if (l.unit.isNotBlank()) put("unit", l.unit) }
                    // List price only travels with catalog items.
                    .apply {
                        val id = l.itemId
                        val p = l.listPrice
                        // Both conditions must hold: a non-blank itemId and a non-null listPrice.
                        if (!id.isNullOrBlank() && p != null) put("listPrice", OffMoney.r2(p))
                    }
                    // Past-expiry override, only for lines taken from stock.
                    .apply { if (l.fromStock && l.expiredOk) put("expiredOk", true) }
            }))
            .apply { customer(op.customerName, op.customerPhone)?.let { put("customer", it) } }
            .apply { if (op.disc > 0.004) put("disc", OffMoney.r2(op.disc)) }
            .put("payments", if (inv != null) payments(inv) else JSONArray())
            .apply { inv?.let { put("totals", totals(it)) } }
        is OffOp.Purchase -> JSONObject()
            .put("lines", JSONArray(op.lines.map { l ->
                JSONObject().put("name", l.name.trim()).put("qty", l.qty)
                    .apply { l.cost?.let { put("cost", OffMoney.r2(it)) } }
                    // Existing items go by id; the pack only travels alongside an id.
                    .apply { if (!l.itemId.isNullOrBlank()) put("itemId", l.itemId) }
                    .apply { if (!l.itemId.isNullOrBlank() && l.pack.isNotBlank()) put("pack", l.pack) }
                    .apply { l.price?.let { put("price", OffMoney.r2(it)) } }
                    .apply { if (l.expiry.isNotBlank()) put("expiry", l.expiry) }
            }))
            .apply { if (op.supplier.isNotBlank()) put("supplier", op.supplier.trim().take(80)) }
            .apply { if (op.note.isNotBlank()) put("note", op.note.trim().take(200)) }
        is OffOp.Adjust -> JSONObject()
            .put("kind", op.kind).put("itemId", op.itemId).put("qty", op.qty)
            .apply { if (op.pack.isNotBlank()) put("pack", op.pack) }
            .apply {
                // Only write-offs carry reason and note; other kinds send just kind, itemId, qty
                // and an optional pack.
                if (op.kind == "writeoff") {
                    put("reason", op.reason)
                    // The note here is capped at 120 characters, while Purchase and Void allow
                    // 200.
                    if (op.note.isNotBlank()) put("note", op.note.trim().take(120))
                }
            }
        is OffOp.LabBill -> JSONObject()
            .put("lines", JSONArray(op.lines.map { l ->
                JSONObject().put("name", l.name.trim()).put("qty", l.qty)
                    .put("price", OffMoney.r2(l.price)).put("disc", OffMoney.r2(l.disc))
                    .apply { if (l.code.isNotBlank()) put("code", l.code) }
            }))
            .apply { if (!op.labOrderId.isNullOrBlank()) put("labOrderId", op.labOrderId) }
            .apply { customer(op.customerName, op.customerPhone)?.let { put("customer", it) } }
            .apply {
                // Lab fees come from the invoice, not the op, so a missing invoice or an empty fee
                // list omits the "fees" key.
                val fees = inv?.fees ?: emptyList()
                if (fees.isNotEmpty()) put("fees", JSONArray(fees.map { f ->
                    JSONObject().put("label", f.label).put("amount", f.amount)
                }))
            }
            .apply { if (op.disc > 0.004) put("disc", OffMoney.r2(op.disc)) }
            .put("payments", if (inv != null) payments(inv) else JSONArray())
            .apply { inv?.let { put("totals", totals(it)) } }
        is OffOp.Fee -> JSONObject()
            .put("visitType", op.visitType).put("amount", OffMoney.r2(op.amount))
            .put("method", OfflineBuild.method(op.method))
            .apply { inv?.let { put("totals", totals(it)) } }
            .apply { if (op.ref.isNotBlank()) put("ref", op.ref.trim().take(40)) }
            .apply {
                // A Fee either points at an existing appointment or carries an inline walk-in,
                // never both.
                if (op.appointmentId != null) {
                    put("appointmentId", op.appointmentId)
                    // An advance is sent only with an appointment and only above 0.004, so 0.004
                    // or less is omitted.
                    if (op.advance > 0.004) put("advance", OffMoney.r2(op.advance))
                } else {
                    // This mirrors the Walkin op payload, except that the name is capped at 60
                    // characters instead of 80.
                    put("walkIn", JSONObject()
                        .put("name", op.walkInName.trim().take(60))
                        .put("chamberKey", op.chamberKey).put("date", op.date)
                        .apply {
                            // This uses the same filter as the customer phone but has no
                            // 20-character cap.
                            val digits = op.walkInPhone.latinDigits()
                                .filter { it in '0'..'9' || it == '+' }.toString()
                            if (digits.isNotBlank()) put("phone", digits)
                        })
                    // walkinLocalId sits at the top level of the payload, outside the walkIn
                    // object.
                    if (op.walkinLocalId.isNotBlank()) put("walkinLocalId", op.walkinLocalId)
                }
            }
        is OffOp.Pay -> JSONObject().put("amount", OffMoney.r2(op.amount))
            .put("method", OfflineBuild.method(op.method))
            .apply { if (op.ref.isNotBlank()) put("ref", op.ref.trim().take(40)) }
        is OffOp.Void -> JSONObject().put("reason", op.reason)
            .apply { if (op.note.isNotBlank()) put("note", op.note.trim().take(200)) }
        is OffOp.Checkin -> JSONObject().put("appointmentId", op.appointmentId)
        is OffOp.Walkin -> JSONObject().put("name", op.name.trim().take(80))
            .put("chamberKey", op.chamberKey).put("date", op.date)
            .apply {
                // The Walkin op keeps its phone at the top level, which is why scrubPhone also
                // removes a top-level "phone".
                val digits = op.phone.latinDigits().filter { it in '0'..'9' || it == '+' }.toString()
                if (digits.isNotBlank()) put("phone", digits)
            }
    }

    /** The locally held receipt shape; the invoice is written by [invoice]. */
    fun receipt(r: OffReceipt): JSONObject = JSONObject().put("inv", invoice(r.inv))
        .put("sync", r.sync).put("syncError", r.syncError).put("warn", r.warn)
        .put("deviceNo", r.deviceNo).put("reprint", r.reprint)

    /**
     * A missing "inv" parses as an empty object, and sync defaults to "pending". The other string
     * fields fall back to org.json's empty default, and offline is forced to true whatever was
     * stored.
     */
    fun receiptOf(key: String, o: JSONObject) = OffReceipt(
        key = key,
        inv = InvoiceApi.parse(o.optJSONObject("inv") ?: JSONObject()).copy(offline = true),
        sync = o.optString("sync", "pending"),
        syncError = o.optString("syncError"),
        warn = o.optString("warn"),
        deviceNo = o.optString("deviceNo"),
        reprint = o.optBoolean("reprint"))

    /** Copy of an op payload with every phone number removed. */
    fun scrubPhone(d: JSONObject): JSONObject {
        // Round-tripping through toString gives an independent copy, so the caller's payload keeps
        // its phones.
        val o = JSONObject(d.toString())
        // This covers the customer blob of Sale and LabBill payloads.
        o.optJSONObject("customer")?.remove("phone")
        // This covers the inline walk-in of a Fee payload.
        o.optJSONObject("walkIn")?.remove("phone")
        // This covers the top-level phone of a Walkin payload.
        o.remove("phone")
        // Any other key holding a phone would survive, since only these three places are scrubbed.
        return o
    }
}
