package com.garreto.blood.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

import org.json.JSONObject

/** "Act as" caregiving. While [asUid] is non-null, the allow-listed /api/community
 *  actions are sent on behalf of that patient. Held in memory only. */
object CareMode {

    /** UID of the patient being acted for, or null in own-care mode. */
    val asUid: MutableState<String?> = mutableStateOf(null, neverEqualPolicy())

    /** Display name of the patient being acted for. */
    val name: MutableState<String> = mutableStateOf("", neverEqualPolicy())

    /** The /api/community actions that get an `asUid` attached. */
    private val ACTIONS = setOf(
        "rx_mine", "rx_get", "rx_claim", "rx_activity", "rx_mark_done", "rx_new_code",
        "rx_pharmacy_options", "rx_send_pharmacy", "rx_order_withdraw", "rx_shop_find",
        "rx_send_lab", "rx_lab_options", "labs", "lab_prices_public", "lab_order_get",
        "review_pay", "labtests_get", "pharmacies", "rx_find_elsewhere", "lab_home_change",
        "lab_home_cancel", "lab_report_object", "lab_order_withdraw",
        "my_appointments", "book", "appointment_update", "providers", "family_get",
        "appointment_queue", "appointment_late", "appt_pay_claim", "appt_report",
        "appt_doctor_absent",
        "invoice_get", "my_invoices", "my_expenses", "invoice_report",
        "pay_request_get", "pay_claim", "pay_refund_ack", "pay_report", "my_payments",
        "pay_due_start", "pay_gw_checkout", "pay_gw_status",
        "ambreq_watch", "home_book", "home_bookings_mine", "home_booking_get", "home_booking_cancel",
        "weight_list", "weight_add", "weight_delete",
        "exercise_photo_get",
        "my_packages",
        "appt_proposals", "appt_proposal_answer")

    /** Adds `asUid` to an /api/community body whose action is on the list above;
     *  never overrides an asUid the caller already set. */
    fun attach(path: String, body: JSONObject) {
        // With no patient selected, every body goes out unchanged, so own-care requests never
        // carry an asUid.
        val uid = asUid.value ?: return
        if (path != "/api/community") return
        // A caller that set asUid itself keeps its value, even when it names a different patient
        // than the one selected here.
        if (body.has("asUid")) return
        // Only listed actions are tagged; a body with no action, or an action off the list, is
        // sent as the caller's own.
        if (body.optString("action") in ACTIONS) body.put("asUid", uid)
    }
}
