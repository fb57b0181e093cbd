package com.garreto.blood.pay

import com.garreto.blood.Screen
import com.garreto.blood.notify.NotifyRoute

/** System-push helpers for payment requests. */
object PayPush {

    /** Every server push type that describes a payment request. */
    val TYPES = setOf(
        "pay_requested", "pay_claimed", "pay_confirmed", "pay_rejected",
        "pay_refunded", "pay_cancelled", "pay_reminder", "pay_refund_due",
        "pay_methods_changed", "pay_gw_changed", "pay_gw_paid",
        "pay_gw_refund_failed", "pay_gw_refund_twice", "pay_gw_trx_reused",
        "pay_receipt_failed", "pay_refund_owed", "pay_owner_gone",
        "pay_refund_missing")

    /** Notification category: business pushes vs. the payer's money pushes. */
    fun cat(type: String?): String = if (type in BIZ_TYPES) "business" else "money"

    /**
     * Matches any "pay_" prefix, not just TYPES, so text also replaces unlisted payment types.
     */
    fun isPay(type: String?) = type != null && type.startsWith("pay_")

    /** A payment purpose → the business tool that issued it. */
    fun kindOf(purpose: String?) = when (purpose) {
        "chamber_fee", "report_review", "booking_advance" -> "chamber"
        "home_visit" -> "home"
        "ambulance_fare" -> "ambulance"
        "lab" -> "lab"
        "delivery" -> "pharmacy"
        else -> null
    }

    /** Where a payment push belongs. [memberShops] holds "kind:bizId" entries for
     *  the businesses this user can manage; for a pharmacy or lab among them the
     *  push opens that business's payment receipts. */
    fun route(data: Map<String, String>, signedIn: Boolean, memberShops: Set<String> = emptySet()): NotifyRoute {
        // A blank payRequestId counts as absent.
        val type = data["type"]; val ref = data["payRequestId"]?.takeIf { it.isNotBlank() }
        if (type in BIZ_TYPES) {
            // The payload's kind wins when known; otherwise it is derived from the purpose.
            val kind = (data["kind"]?.takeIf { it in PayGate.KINDS }) ?: kindOf(data["purpose"])
            val biz = data["bizId"]?.takeIf { it.isNotBlank() }
            // Only pharmacy or lab businesses this user manages jump to receipts; other kinds fall
            // through to PayBiz.
            if ((kind == "pharmacy" || kind == "lab") && biz != null && "$kind:$biz" in memberShops)
                return NotifyRoute.Open(Screen.MyBusiness(kind, biz), "receipts/payments")
            // 2 for changed payment settings, 1 for money events, 0 otherwise.
            val highlight = when (type) {
                "pay_gw_changed", "pay_methods_changed" -> 2
                "pay_refund_due", "pay_refund_missing", "pay_gw_refund_failed", "pay_gw_refund_twice", "pay_gw_trx_reused", "pay_receipt_failed", "pay_gw_paid" -> 1
                else -> 0
            }
            return when {
                kind != null -> NotifyRoute.PayBiz(kind, biz, highlight, ref)
                // With no kind but a request id, an empty kind still lets the request open.
                ref != null -> NotifyRoute.PayBiz("", null, highlight, ref)
                else -> NotifyRoute.Tab(if (signedIn) 4 else 0)
            }
        }
        // Non-business payment types go to the payer's view; a blank asUid becomes null.
        val asUid = data["asUid"]?.takeIf { it.isNotBlank() }
        return NotifyRoute.Pay(ref, asUid)
    }

    /** Payment push types addressed to the business side. */
    val BIZ_TYPES = setOf("pay_claimed", "pay_reminder", "pay_refund_due",
        "pay_methods_changed", "pay_gw_changed", "pay_gw_paid",
        "pay_gw_refund_failed", "pay_gw_refund_twice", "pay_gw_trx_reused", "pay_receipt_failed",
        "pay_refund_missing")

    /** Payment pushes show the app's own title and body instead of the pushed text. */
    fun text(type: String?, fcmTitle: String, fcmBody: String): Pair<String, String> =
        if (isPay(type)) PayText.PUSH_TITLE to PayText.PUSH_BODY else fcmTitle to fcmBody
}
