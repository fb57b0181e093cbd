package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.pay.PayRules

import org.json.JSONObject

/** Appointment payment and report actions posted to the community endpoint. */
object OnlineApi {
    /**
     * The action key is written into the caller's body object, so a body from confirmBody gains
     * "action" once it is sent.
     */
    private suspend fun call(action: String, body: JSONObject): Any =
        ServerApi.post("/api/community", body.put("action", action))

    /** Claims payment for an appointment, optionally with a short payment reference. */
    suspend fun claim(appointmentId: String, payRef: String) {
        call("appt_pay_claim", JSONObject().put("appointmentId", appointmentId).apply {
            // The reference is trimmed and cut to 10 characters, and it is left out when blank.
            // For example, " AB1234567890 " becomes "AB12345678".
            if (payRef.isNotBlank()) put("payRef", payRef.trim().take(10))
        })
    }

    /** Builds the confirm body: every checklist item mapped to whether it is in [checks]. */
    internal fun confirmBody(appointmentId: String, checks: Set<String>): JSONObject {
        val chk = JSONObject()
        // Every item in CONFIRM_CHECKS is sent, with false when unticked. Entries in checks that
        // are not in that list are dropped.
        PayRules.CONFIRM_CHECKS.forEach { chk.put(it, it in checks) }
        return JSONObject().put("appointmentId", appointmentId).put("checks", chk)
    }

    /** Confirms an appointment's payment with the ticked checklist. */
    suspend fun confirm(appointmentId: String, checks: Set<String>) {
        call("appt_pay_confirm", confirmBody(appointmentId, checks))
    }

    /** Rejects a payment claim, with an optional reason. */
    suspend fun reject(appointmentId: String, reason: String) {
        call("appt_pay_reject", JSONObject().put("appointmentId", appointmentId).apply {
            // The reason is cut to 200 characters and left out when blank.
            if (reason.isNotBlank()) put("reason", reason.trim().take(200))
        })
    }

    /** Reports an appointment with a reason. */
    suspend fun report(appointmentId: String, reason: String) {
        // Unlike reject, the reason is always sent, even when empty, and is cut to 300 characters.
        call("appt_report", JSONObject()
            .put("appointmentId", appointmentId)
            .put("reason", reason.trim().take(300)))
    }
}
