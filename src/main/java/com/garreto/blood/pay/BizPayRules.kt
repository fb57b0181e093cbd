package com.garreto.blood.pay

import com.garreto.blood.core.isBangla
import com.garreto.blood.invoice.InvoiceText

import kotlin.math.abs
import kotlin.math.floor

// Pure gateway rules: gating, status mapping, input cleaning, the paid-outcome rule.

object BizPayRules {
    /** Supported gateway providers. */
    val PROVIDERS = listOf("bkash", "sslcommerz", "shurjopay", "aamarpay")
    /** Providers that can START an online payment. */
    val READY = setOf("bkash")
    /** Gateway modes. */
    val MODES = listOf("sandbox", "live")

    // Gateway status strings.
    const val ACTIVE = "active"; const val OFF = "off"; const val ERROR = "error"

    // PayRequest paidVia value that means "paid online via the gateway".
    const val VIA_GATEWAY = "gateway"

    /** Normalizes a raw status to ACTIVE or ERROR; anything else is OFF. */
    fun status(raw: String): String = when (raw.lowercase()) {
        // Case-insensitive, so "ACTIVE" maps to active, and "paused" or "" map to off.
        ACTIVE -> ACTIVE; ERROR -> ERROR; else -> OFF
    }

    /** Only an active, unfrozen sandbox gateway may self-test. */
    fun canSelfTest(v: BizGatewayView): Boolean =
        v.gateway?.mode == SANDBOX && v.gateway?.status == ACTIVE && !v.frozen

    /** All credentials are non-empty after cleaning. */
    fun credsOk(c: BizCreds): Boolean = listOf(c.appKey, c.appSecret, c.username, c.password)
        .all { clean(it).isNotEmpty() }

    /** Whether the gateway is held until a later time than [now]. */
    fun onHold(g: BizGateway, now: Long = System.currentTimeMillis()): Boolean =
        g.holdUntil > now

    /** A payment made through a sandbox gateway is a test. */
    fun isTest(r: PayRequest): Boolean = r.gatewayMode == SANDBOX

    const val SANDBOX = "sandbox"; const val LIVE = "live"

    /** Whether the request was paid through the gateway. */
    fun viaGateway(r: PayRequest): Boolean = r.paidVia == VIA_GATEWAY

    /** Paid-outcome rule: a gateway-paid request that is confirmed or refunded counts as success
     *  whatever the result says. */
    enum class Outcome { SUCCESS, FAILED, CANCELLED, PENDING, DUPLICATE }
    fun outcome(request: PayRequest?, result: String): Outcome {
        // An explicit "success" result wins even when the request is null or unpaid.
        if (result == "success") return Outcome.SUCCESS
        // A gateway-paid request in a settled state overrides the result, so "failure" with status
        // "refunded" still yields SUCCESS.
        if (request != null && viaGateway(request) && request.status in
            setOf("confirmed", "refund_claimed", "refunded")) return Outcome.SUCCESS
        // Any unrecognised result, including an empty string, is treated as still pending.
        return when (result) { "cancel" -> Outcome.CANCELLED; "failure" -> Outcome.FAILED
            "duplicate" -> Outcome.DUPLICATE; else -> Outcome.PENDING }
    }

    /**
     * 20 tries 3 s apart poll for about 60 s in all.
     */
    const val POLL_MS = 3000L; const val POLL_TIMES = 20   // result polling: 20 tries, 3 s apart

    /** Strict cleaning: strip newlines/tabs + trim + cap 200. */
    fun clean(raw: String): String = raw.filterNot { it == '\n' || it == '\r' || it == '\t' }.trim().take(200)

    /** refundGw arg rule: sent only when positive and different from the paid amount
     *  (a full refund sends none). */
    fun refundArg(remaining: Double?, paid: Double): Double? =
        if (remaining != null && remaining > 0 && abs(remaining - paid) >= 0.005) remaining else null

    /** Amount INPUTS: string-ready value rounded to 2 decimals — whole amounts as "5000", decimals
     *  pass through, Bangla mode renders DIGITS in Bangla. */
    fun amountInput(amount: Double, bn: Boolean = isBangla()): String {
        val v = InvoiceText.r2(amount)
        // Whole values drop the fraction, so 5000.0 gives "5000", while 12.5 stays "12.5".
        val s = if (v == floor(v)) v.toLong().toString() else v.toString()
        // Digits are localised only after formatting, so the decimal point and the rounding are
        // unaffected.
        return InvoiceText.digits(s, bn)
    }

    /** Pay-now button gate: feature on, ready provider, open or rejected request, not expired,
     *  never for a blood request. */
    fun canPayOnline(r: PayRequest, now: Long = System.currentTimeMillis(),
                     on: Boolean = PayGate.on("pay_biz_pgw")): Boolean =
        on && r.gateway in READY &&
            r.status in setOf("open", "rejected") &&
            (r.expiresAt <= 0 || now < r.expiresAt) &&
            !PayRules.isBlood(r.refType)

    /** Only a confirmed, gateway-paid request can be refunded through the gateway. */
    fun canGatewayRefund(r: PayRequest): Boolean = r.status == "confirmed" && viaGateway(r)
}
