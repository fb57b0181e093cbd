package com.garreto.blood.pay

import com.garreto.blood.account.DemoLogin
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.appointment.OnlineChambers
import com.garreto.blood.invoice.InvoiceMath

// Pure business rules for payment requests - pick a method, send the money,
// tell us the trx ID.
object PayRules {

    // The supported wallets.
    val METHODS = listOf("bkash", "nagad", "rocket", "upay")

    // Which kind of wallet account the payer sends from.
    val TYPES = listOf("personal", "merchant")

    /**
     * Choosing "other" also requires a note of at least three characters (see rejectOk).
     */
    val REJECT_REASONS = listOf("not_received", "wrong_amount", "wrong_number", "other")

    // Forward flow.
    const val DELIVERY = "delivery"
    const val DUE = "invoice_due"

    // Why the money is owed.
    const val ADVANCE = "booking_advance"
    const val CHAMBER_FEE = "chamber_fee"
    const val HOME_VISIT = "home_visit"
    const val REPORT_REVIEW = "report_review"
    const val LAB = "lab"
    const val AMB_FARE = "ambulance_fare"

    // Status.
    val STATUSES = listOf(
        "open", "claimed", "confirmed", "rejected", "expired", "refund_claimed", "refunded", "cancelled"
    )

    // Payment states in which a review is still running.
    val REVIEW_RUNNING = setOf("open", "claimed", "rejected")

    // Payment states in which a review is over.
    val REVIEW_ENDED = setOf("expired", "cancelled", "refunded")

    /* ---------- review ---------- */

    // Whether the review section is shown: never when the status is blank or "off".
    fun reviewShown(blocked: Boolean, status: String, payStatus: String, enabled: Boolean): Boolean =
        status.isNotBlank() && status != "off" &&
            (blocked || status != "unpaid" || payStatus.isNotBlank() || enabled)

    // A review can start only on an unpaid status with no running payment.
    fun reviewCanStart(blocked: Boolean, status: String, payStatus: String, enabled: Boolean): Boolean =
        !blocked && status == "unpaid" && (payStatus.isBlank() || payStatus in REVIEW_ENDED) && enabled

    /* ---------- patient: pick a wallet and send ---------- */

    fun numberOk(raw: String, forPatient: Boolean = DemoLogin.isDemo(AuthRepository.currentUid)): Boolean =
        Rules.isMobile(OnlineChambers.cleanNumber(raw), forPatient)

    /**
     * Java's \d matches only ASCII 0-9, so Bengali digits fail here unless they were passed
     * through cleanLast4 first.
     */
    fun last4Ok(s: String): Boolean = s.matches(Regex("^\\d{4}$"))

    // The format of the trx ID, per wallet: exactly 10 characters for bKash, 6 to 20 for the rest.
    fun trxOk(method: String, t: String): Boolean =
        if (method == "bkash") t.matches(Regex("^[A-Za-z0-9]{10}$"))
        else t.matches(Regex("^[A-Za-z0-9]{6,20}$"))

    // Length cap for the wallet's trx ID - a separate door from format.
    fun trxMax(method: String): Int = if (method == "bkash") 10 else 20

    // Normalise and cap a trx ID as it is typed: ASCII letters and digits only, upper-cased, at most trxMax.
    fun cleanTrx(method: String, raw: String): String =
        enDigits(raw).filter { it.isLetterOrDigit() && it.code < 128 }
            .uppercase().take(trxMax(method))

    /**
     * isDigit accepts digits from any script, but only Bengali ones are converted, so digits from
     * other scripts survive here and are then refused by last4Ok.
     */
    fun cleanLast4(raw: String): String = enDigits(raw).filter { it.isDigit() }.take(4)

    // People type digits in their own keyboard's script - ৫৮৭৪ instead of 5874. Only the ten Bengali
    // glyphs are mapped to ASCII digits; everything else passes through unchanged.
    fun enDigits(s: String) = buildString(s.length) {
        for (ch in s) {
            // Maps U+09E6..U+09EF by offset from U+09E6; for example U+09EB minus U+09E6 is 5, so
            // '0' + 5 gives '5'.
            val c = if (ch.code in 0x09E6..0x09EF) ('0' + (ch.code - 0x09E6)) else ch
            append(c)
        }
    }

    /* ---------- state ---------- */

    // A booking advance is due while the request is open or was rejected.
    fun advanceDue(r: PayRequest): Boolean =
        r.purpose == ADVANCE && r.status in setOf("open", "rejected")

    /**
     * An expiresAt of zero or less means no deadline. A request with no active methods, a blood
     * reference, or an existing claim of mine can never be claimed.
     */
    fun canClaim(r: PayRequest, now: Long = System.currentTimeMillis()): Boolean =
        !r.claimedByMe && r.status in setOf("open", "rejected") &&
            (r.expiresAt <= 0 || now < r.expiresAt) && r.activeMethods.isNotEmpty() && !isBlood(r.refType)

    /**
     * Any recorded claim is enough, so even an open, expired or cancelled request can be reported
     * once a claim exists.
     */
    fun canReport(r: PayRequest): Boolean = r.claim != null || r.status in setOf(
        "claimed", "confirmed", "rejected", "refund_claimed", "refunded"
    )

    /**
     * A payment for donating blood has no business here, so any blood-related reference type is refused.
     */
    private val BLOOD_REFS = setOf("blood", "blood_request", "request", "donation", "donor", "emergency", "blood_bank")
    /**
     * Lower-casing and the prefix test make any casing of a "blood..." reference count, such as
     * "BloodDrive", besides the listed names.
     */
    fun isBlood(refType: String): Boolean = refType.lowercase() in BLOOD_REFS || refType.lowercase().startsWith("blood")

    fun canAckRefund(r: PayRequest): Boolean = !r.claimedByMe && r.refunds.any { it.state == "sent" }

    /*
     * What can be confirmed:
     *   claimed                        always;
     *   rejected                       when a claim was made;
     *   expired or cancelled           when a claim was made and the rejection
     *                                  happened within the last seven days.
     */
    fun canConfirm(r: PayRequest, now: Long = System.currentTimeMillis()): Boolean = when (r.status) {
        "claimed" -> true
        "rejected" -> r.claim != null
        "expired", "cancelled" -> r.claim != null && r.rejectedAt > now - 7 * 24 * 60 * 60 * 1000L
        else -> false
    }

    fun canDecide(r: PayRequest): Boolean = r.status == "claimed"

    /**
     * The 0.004 tolerance means a room of 0.003 counts as nothing left to refund.
     */
    fun canRefund(r: PayRequest): Boolean = r.status in setOf("confirmed", "refund_claimed") &&
        refundRoom(r) > 0.004  // tolerance for floating-point rounding

    /**
     * Every request gets the same checks, whatever its contents.
     */
    fun confirmChecks(r: PayRequest): List<String> = CONFIRM_CHECKS

    /**
     * Extra ticks are ignored; each of the three checks must be present.
     */
    fun confirmReady(r: PayRequest, ticked: Set<String>): Boolean = confirmChecks(r).all { it in ticked }

    // What is still owed back: the refund room, capped by what is left of an agreed refund once the sent
    // refunds are taken off.
    fun owedAmount(r: PayRequest): Double {
        val base = refundRoom(r)
        val agreed = r.refundDue
        if (agreed != null) {
            // For example, an agreed 300 left with 100 already sent gives 200; with room 250 the
            // result is 200. A remainder of 0.004 or less falls back to the room.
            val left = agreed.left - r.refunds.filter { it.state == "sent" }.sumOf { it.amount }
            if (left > 0.004) return minOf(left, base)
        }
        return base
    }

    // An empty amount is accepted; otherwise it must be positive and within the maximum (with rounding tolerance).
    fun refundAmountOk(raw: String, max: Double): Boolean {
        if (raw.isBlank()) return true
        val value = InvoiceMath.parse(raw) ?: return false
        // The 0.004 tolerance lets an amount that differs from max only by rounding still pass.
        return value > 0.0 && value <= max + 0.004
    }

    // The headroom left to refund: the amount minus every refund not marked not_received, never below zero.
    fun refundRoom(r: PayRequest): Double {
        // Refunds in every state except not_received use up the room. For example, an amount of
        // 1000 with 300 sent and 200 not_received leaves 700.
        val live = r.refunds.filter { it.state != "not_received" }.sumOf { it.amount }
        // Over-refunding clamps to 0.0 and never goes negative.
        return (r.amount - live).let { if (it < 0) 0.0 else it }
    }

    // A reason is required; "other" also needs a note of at least three characters.
    fun rejectOk(reason: String?, note: String): Boolean =
        reason != null && (reason != "other" || note.trim().length >= 3)

    /**
     * The first step is always "Payment requested"; a status outside the listed ones yields only
     * that step. Steps with no known time carry 0.
     */
    fun timeline(r: PayRequest, who: String = PayText.who(r.kind)): List<Step> {
        val out = mutableListOf<Step>()
        out += Step(tr("Payment requested", "\u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f\u09c7\u09b0 \u0985\u09a8\u09c1\u09b0\u09cb\u09a7"), r.createdAt, Mark.DONE)
        when (r.status) {
            "expired" -> { out += Step(tr("Time ran out \u2014 nothing was sent", "\u09b8\u09ae\u09af\u09bc \u09b6\u09c7\u09b7 \u2014 \u099f\u09be\u0995\u09be \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09a8\u09bf"), r.expiresAt, Mark.BAD) }
            "cancelled" -> out += Step(tr("Cancelled", "\u09ac\u09be\u09a4\u09bf\u09b2 \u09b9\u09af\u09bc\u09c7\u099b\u09c7"), 0, Mark.BAD)
            "open" -> {
                out += Step(tr("You send the money", "\u0986\u09aa\u09a8\u09bf \u099f\u09be\u0995\u09be \u09aa\u09be\u09a0\u09be\u09ac\u09c7\u09a8"), 0, Mark.NOW)
                out += Step(tr("$who checks and confirms", "$who \u09ae\u09bf\u09b2\u09bf\u09af\u09bc\u09c7 \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u0995\u09b0\u09ac\u09c7\u09a8"), 0, Mark.TODO)
            }
            "claimed" -> {
                // With no claim recorded, the step still shows, with time 0.
                out += Step(tr("Money sent", "\u099f\u09be\u0995\u09be \u09aa\u09be\u09a0\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8"), r.claim?.at ?: 0, Mark.DONE)
                out += Step(tr("$who is checking", "$who \u09af\u09be\u099a\u09be\u0987 \u0995\u09b0\u099b\u09c7\u09a8"), 0, Mark.NOW)
            }
            "rejected" -> {
                // In this branch the "Money sent" step appears only when a claim exists.
                r.claim?.let { out += Step(tr("Money sent", "\u099f\u09be\u0995\u09be \u09aa\u09be\u09a0\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8"), it.at, Mark.DONE) }
                out += Step(tr("$who didn't get it", "$who \u09aa\u09be\u09a8\u09a8\u09bf") + PayText.rejectSuffix(r), 0, Mark.BAD)
                out += Step(tr("Check and send the details again", "\u09ae\u09bf\u09b2\u09bf\u09af\u09bc\u09c7 \u0986\u09ac\u09be\u09b0 \u099c\u09be\u09a8\u09be\u09a8"), 0, Mark.NOW)
            }
            "confirmed", "refund_claimed", "refunded" -> {
                r.claim?.let { out += Step(tr("Money sent", "\u099f\u09be\u0995\u09be \u09aa\u09be\u09a0\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8"), it.at, Mark.DONE) }
                out += Step(tr("Confirmed \u2014 receipt given", "\u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u09b9\u09af\u09bc\u09c7\u099b\u09c7 \u2014 \u09b0\u09b8\u09bf\u09a6 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7"), r.confirmedAt, Mark.DONE)
                val rf = r.refund
                // The refund steps apply only to refund_claimed and refunded.
                if (r.status != "confirmed") {
                    out += Step(tr("$who says the money was sent back", "$who \u09ac\u09b2\u099b\u09c7\u09a8 \u099f\u09be\u0995\u09be \u09ab\u09c7\u09b0\u09a4 \u09aa\u09be\u09a0\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8"), rf?.at ?: 0, Mark.DONE)
                    // A refunded status shows the return as done even without an acknowledgement
                    // time.
                    out += if (r.status == "refunded" || (rf != null && rf.ackAt > 0))
                        Step(tr("You got it back", "\u09ab\u09c7\u09b0\u09a4 \u09aa\u09c7\u09af\u09bc\u09c7\u099b\u09c7\u09a8"), rf?.ackAt ?: 0, Mark.DONE)
                    else Step(tr("Did you get it back?", "\u09ab\u09c7\u09b0\u09a4 \u09aa\u09c7\u09af\u09bc\u09c7\u099b\u09c7\u09a8?"), 0, Mark.NOW)
                }
            }
        }
        return out
    }

    data class Step(val label: String, val at: Long, val mark: Mark)
    enum class Mark { DONE, NOW, TODO, BAD }

    // What the payer must tick before Confirm is reachable.
    val CONFIRM_CHECKS = listOf("trxId", "amount", "last4")
}
