package com.garreto.blood.shop.offline

import com.garreto.blood.invoice.InvFee
import com.garreto.blood.invoice.InvPayment
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.shop.stock.packWord
import com.garreto.blood.work.latinDigits
import java.io.IOException

/**
 * Builds offline invoices for fee, lab bill and sale operations, and applies
 * payments and voids to them.
 */
object OfflineBuild {

    /** Label for the advance payment seeded on an appointment fee. */
    const val ADVANCE_REF = "\u0985\u0997\u09cd\u09b0\u09bf\u09ae (\u0986\u0997\u09c7 \u09aa\u09be\u0993\u09af\u09bc\u09be)"

    private val METHODS = setOf("cash", "bkash", "nagad", "card", "other")

    /**
     * Unknown or differently cased methods are stored as "other".
     */
    fun method(m: String): String = if (m in METHODS) m else "other"

    /** Display name of a line sold by pack: the trimmed name followed by the pack word. */
    fun packName(name: String, pack: String): String =
        "${name.trim()} · ${packWord(pack, "", null)}"

    /** Shared empty skeleton; each op overrides only what it sets. */
    private fun base(c: Ctx) = Invoice(
        id = "",
        no = c.no,
        kind = c.kind,
        bizId = c.bizId,
        bizName = c.biz.name,
        bizPhone = c.biz.phone,
        bizAddress = c.biz.address,
        issuedAt = c.at,
        issuedBy = c.uid,
        deviceId = c.deviceId,
        offline = true,
        verifyCode = c.code,
        verifyUrl = "https://invoices.example/v/${c.code}",
        demo = c.demo,
        issuedByName = c.issuedByName,
    )

    // ── helpers ──────────────────────────────────────────────────────────

    private fun cleanFees(fees: List<InvFee>): List<InvFee> =
        fees.filter { it.label.isNotBlank() && it.amount > 0.004 }
            .map { InvFee(it.label.take(60), OffMoney.r2(it.amount)) }

    /** Computes the totals for the lines, discount and fees, and records an upfront
     *  payment capped at the total (the whole total when `paid` is null). */
    private fun finish(
        invoice: Invoice,
        disc: Double,
        fees: List<InvFee>,
        paid: Double?,
        method: String,
        ref: String,
        at: Long,
    ): Invoice {
        val t0 = OffMoney.totals(invoice.lines, disc, fees, emptyList())
        // The upfront amount is capped at the total, so overpaying records no change. A null paid
        // means fully paid. Examples with total 500: paid 700 gives 500, null gives 500, and -10
        // gives 0 on the next line.
        val upfront = minOf(paid ?: t0.total, t0.total)
        val paidAmt = OffMoney.r2(if (upfront < 0.0) 0.0 else upfront)
        // Amounts of 0.004 or less count as zero, so no empty payment is recorded.
        val pays = if (paidAmt > 0.004) listOf(
            InvPayment(
                at = at,
                amount = paidAmt,
                method = method(method),
                ref = ref.trim().take(40),
            ),
        ) else emptyList()
        val t = OffMoney.totals(invoice.lines, disc, fees, pays)
        return invoice.copy(subtotal = t.subtotal, disc = t.disc, fees = fees, total = t.total, paid = t.paid, due = t.due, payments = pays)
    }

    // ── operations ───────────────────────────────────────────────────────

    /** Doctor consultation: a single visit line. For an appointment the advance is
     *  recorded as the first payment and any remainder as a second one; otherwise the
     *  full amount is paid upfront. */
    @Throws(IOException::class)
    fun fee(d: OffOp.Fee, c: Ctx, patient: String, chamber: String): Invoice {
        val labels = mapOf(
            "new" to "\u09a8\u09a4\u09c1\u09a8 \u09b0\u09cb\u0997\u09c0",
            "followup" to "\u0986\u09ac\u09be\u09b0 \u09a6\u09c7\u0996\u09be\u09a8\u09cb",
            "report" to "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09c7\u0996\u09be\u09a8\u09cb",
        )
        // An unknown or missing visit type gets the same label as "new".
        val vt = labels[d.visitType] ?: "\u09a8\u09a4\u09c1\u09a8 \u09b0\u09cb\u0997\u09c0"
        val base = base(c)
        val patch = base.copy(
            bizAddress = chamber.ifBlank { c.biz.address },
            customerName = patient.trim().take(60),
            customerPhone = latinDigits(d.walkInPhone).filter { it in '0'..'9' || it == '+' }.take(20),
            refType = if (d.appointmentId != null) "appointment" else "",
            refId = d.appointmentId ?: "",
            lines = listOf(OffMoney.line("\u09ad\u09bf\u099c\u09bf\u099f \u09ab\u09bf \u2014 $vt (${d.date.ifBlank { OfflineRules.day(c.at) }})", 1.0, d.amount)),
        )
        // Only appointments carry an advance, clamped to 0..amount. For amount 800 and advance
        // 300, the payments are 300 and 500. An advance of 1000 becomes 800, and no second payment
        // is added.
        val adv = if (d.appointmentId != null) OffMoney.r2(d.advance.coerceIn(0.0, d.amount)) else 0.0
        return if (adv > 0.004) {
            val pays = listOf(InvPayment(at = c.at, amount = adv, method = "other", ref = ADVANCE_REF)) +
                (if (d.amount - adv > 0.004) listOf(InvPayment(at = c.at, amount = OffMoney.r2(d.amount - adv),
                    method = method(d.method), ref = d.ref.trim().take(40))) else emptyList())
            // This skips finish so both payments are kept. Fee invoices have no discount or fees.
            val t = OffMoney.totals(patch.lines, 0.0, emptyList<InvFee>(), pays)
            patch.copy(subtotal = t.subtotal, disc = t.disc, total = t.total, paid = t.paid, due = t.due, payments = pays)
        } else {
            // With no advance, the whole fee is paid upfront by the given method.
            finish(patch, 0.0, emptyList(), paid = d.amount, d.method, d.ref, c.at)
        }
    }

    /**
     * Lab bill: one line per test with its code, plus discount, cleaned fees and an upfront
     * payment. It is linked to the lab order when one is given.
     */
    @Throws(IOException::class)
    fun labBill(d: OffOp.LabBill, c: Ctx): Invoice {
        val base = base(c)
        val withLines = base.copy(
            customerName = d.customerName.trim().take(80),
            customerPhone = latinDigits(d.customerPhone).filter { it in '0'..'9' || it == '+' }.take(20),
            refType = if (d.labOrderId != null) "lab_order" else "",
            refId = d.labOrderId ?: "",
            lines = d.lines.map { OffMoney.line(it.name, it.qty, it.price, it.disc, code = it.code) },
        )
        // Fees with blank labels or amounts of 0.004 or less are dropped. Labels are cut to 60
        // chars.
        return finish(withLines, d.disc, cleanFees(d.fees), paid = d.paid, d.method, d.ref, c.at)
    }

    /**
     * Sale: lines with optional packs, a discount, no fees and an upfront payment.
     */
    @Throws(IOException::class)
    fun sale(d: OffOp.Sale, c: Ctx): Invoice {
        val base = base(c)
        val withLines = base.copy(
            customerName = d.customerName.trim().take(80),
            customerPhone = latinDigits(d.customerPhone).filter { it in '0'..'9' || it == '+' }.take(20),
            refType = "book_sale",
            // Lines with a pack are labelled by the pack and carry no unit.
            lines = d.lines.map {
                if (it.pack.isBlank()) OffMoney.line(it.name, it.qty, it.price, it.disc, it.unit)
                else OffMoney.line(packName(it.name, it.pack), it.qty, it.price, it.disc)
            },
        )
        return finish(withLines, d.disc, emptyList(), paid = d.paid, d.method, d.ref, c.at)
    }

    /** Marks the invoice void with the reason, a trimmed note and the time. */
    fun void(inv: Invoice, reason: String, note: String, at: Long): Invoice =
        inv.copy(status = "void", voidReason = reason, voidNote = note.trim().take(200), voidedAt = at)

    /** Appends a payment and recomputes paid/due. */
    fun pay(inv: Invoice, amount: Double, method: String, ref: String, at: Long): Invoice =
        withPayments(inv, inv.payments + InvPayment(at = at, amount = OffMoney.r2(amount), method = method(method), ref = ref.trim().take(40)))

    /**
     * Replace the payment set then recompute paid/due.
     * When part of the invoice is on credit ([Invoice.credited]), that amount is
     * also taken off the due, which never goes below zero.
     */
    fun withPayments(inv: Invoice, pays: List<InvPayment>): Invoice {
        val t = OffMoney.totals(inv.lines, inv.disc, inv.fees, pays)
        // Credit reduces the due without being a payment. For total 1000, paid 400 and credited
        // 500, the due is 100. If credited is 700, the due is floored at 0.
        val due = if (inv.credited > 0.004)
            OffMoney.r2(t.total - t.paid - inv.credited).coerceAtLeast(0.0)
        else t.due
        return inv.copy(paid = t.paid, due = due, payments = pays)
    }

    /**
     * Per-invoice values stamped onto every invoice built by base.
     */
    data class Ctx(
        val kind: String,
        val bizId: String,
        val biz: OffBiz,
        val deviceId: String,
        val uid: String,
        val no: String,
        val code: String,
        val at: Long,
        val demo: Boolean,
        /** Display name stamped on the invoice as its issuer. */
        val issuedByName: String = "",
    )
}
