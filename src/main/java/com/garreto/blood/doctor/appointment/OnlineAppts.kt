package com.garreto.blood.doctor.appointment

import com.garreto.blood.calls.CallWindows
import com.garreto.blood.pay.PayRequest

/** Shared judgement logic for the online-appointments surface. */
object OnlineAppts {
    /**
     * An appointment can be reported only when confirmed or completed, and only while [target]
     * lies within seven days from the slot start. When the slot start is unknown, six hours
     * before [now] is used instead.
     */
    fun canReport(status: String, now: Long, start: String, target: Long): Boolean {
        // These statuses are compared exactly, so any other casing returns false.
        if (status != "confirmed" && status != "completed") return false
        val slot = CallWindows.slotStart(now, start) ?: (now - 6L * 3600_000L)
        // The window is half-open. With slot = 0, a target of 604_800_000 (exactly seven days) is
        // rejected.
        return target >= slot && target < slot + 7L * 86_400_000L
    }

    /**
     * True when [pay] carries a request id that matches [req] and that request is still claimed.
     */
    fun useBizConfirm(pay: OnlinePay, req: PayRequest): Boolean =
        pay.requestId.isNotBlank() && req.id == pay.requestId && req.status == "claimed"
}
