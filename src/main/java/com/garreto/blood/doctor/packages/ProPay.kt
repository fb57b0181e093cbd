/*
 * Builds and sends chamber payment settings, and prepares the values the settings screen shows.
 * body assembles the JSON payload. save adds the action to that payload, posts it to
 * /api/community and hands the response to PayApi.settings. The hour helpers return fixed choices
 * and append a saved value that falls outside them, so that value stays selectable. mask and state
 * turn a stored number and a PayMethod into display text.
 */
package com.garreto.blood.doctor.packages

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.appointment.OnlineChambers
import com.garreto.blood.pay.ChamberAdvance
import com.garreto.blood.pay.PayApi
import com.garreto.blood.pay.PayMethod
import com.garreto.blood.pay.PayText
import org.json.JSONArray
import org.json.JSONObject

/**
 * ডক্টর চেম্বারের পেমেন্ট সেটিংস।
 *  save   → POST /api/community { action: "pay_methods_set", kind: "chamber", ... }
 */
object ProPay {

    /* ─── save ──────────────────────────────────────────────────────── */

    internal fun body(
        bizId: String,
        advance: List<ChamberAdvance>?,
        onlineEnabled: Boolean,
        onlineLeadHours: Int?,
    ): JSONObject {
        // Only kind and bizId are always present; every other key depends on the arguments.
        val o = JSONObject().put("kind", "chamber").put("bizId", bizId)
        // A null list omits the key, while an empty or all-off list sends an empty array.
        if (advance != null) {
            val arr = JSONArray()
            // Disabled entries are dropped rather than sent with a flag.
            advance.filter { it.on }.forEach {
                // The amount is rounded to the nearest whole value, so 499.5 becomes 500.
                arr.put(
                    JSONObject()
                        .put("chamberKey", it.chamberKey)
                        .put("amount", Math.round(it.amount))
                        .put("refundableUntilHoursBefore", it.refundableUntilHoursBefore)
                )
            }
            o.put("advance", arr)
        }
        // With online off the key is absent; with online on and no hours, an explicit JSON null is
        // sent.
        if (onlineEnabled) o.put("onlineRefundHours", onlineLeadHours ?: JSONObject.NULL)
        return o
    }

    /**
     * The action is added here, so body itself carries no action key.
     */
    suspend fun save(
        bizId: String,
        advance: List<ChamberAdvance>?,
        onlineEnabled: Boolean,
        onlineLeadHours: Int?,
    ) = PayApi.settings(
        ServerApi.post(
            "/api/community",
            body(bizId, advance, onlineEnabled, onlineLeadHours).put("action", "pay_methods_set")
        )
    )

    /* ─── display ───────────────────────────────────────────────────── */

    /** প্রথম ৩ আর শেষ ৪ অঙ্ক রেখে নম্বরের মাঝখানটা গোপন রাখে */
    fun mask(number: String): String {
        // The number is cleaned first, so separators don't count toward the length.
        val n = OnlineChambers.cleanNumber(number)
        // Results shorter than 8 characters come back unmasked; "01712345678" becomes
        // "017••••5678".
        return if (n.length < 8) n else n.take(3) + "••••" + n.takeLast(4)
    }

    /* ─── hours ─────────────────────────────────────────────────────── */

    /**
     * সেভ হওয়া ঘণ্টাটা তালিকার বাইরে (`5` / `48`…) হলেও মুছে যাবে না — একটা অস্থায়ী
     * বিকল্প হিসেবে দেখাবে।
     */
    fun advanceHours(maxRefundHrs: Int): List<Pair<Int, String>> {
        val base = listOf(24 to PkgText.h24(), 12 to PkgText.h12(), 0 to PkgText.hNone())
        // A saved 48 yields four choices with 48 appended last, while 0, 12 or 24 yields only the
        // three fixed ones.
        val extra = if (maxRefundHrs in setOf(0, 12, 24)) emptyList()
        else listOf(maxRefundHrs to PkgText.hN(maxRefundHrs))
        return base + extra
    }

    /**
     * অনলাইন ভিজিটের ঘণ্টার বিকল্প; তালিকার বাইরের সেভ হওয়া মানটাও যোগ হয়।
     * `null` → [PkgText.hNone]।
     */
    fun onlineHours(onlineLeadHrs: Int?): List<Pair<Int?, String>> {
        val base = listOf(12 to PkgText.h12(), 24 to PkgText.h24(), null to PkgText.hNone())
        // Here null stands for the none choice, so a null saved value adds nothing.
        val extra = if (onlineLeadHrs == null || onlineLeadHrs in setOf(12, 24)) emptyList()
        else listOf(onlineLeadHrs to PkgText.hN(onlineLeadHrs))
        return base + extra
    }

    /** payment method key → নাম */
    fun methodName(m: String) = PayText.method(m)

    /** লেবেল + টোন (PkgText.numOn / numNew / numOff) */
    fun state(m: PayMethod, now: Long): Pair<String, Tone?> = when {
        // An inactive method shows as off with no tone, even if a future pendingUntil is set.
        !m.active -> PkgText.numOff() to null
        // pendingUntil must be strictly later than now, so a value equal to now counts as on.
        m.pendingUntil != null && m.pendingUntil > now ->
            PkgText.numNew(PkgLogic.whenFrom(m.pendingUntil, now)) to Tone.BROWN
        else -> PkgText.numOn() to Tone.GREEN
    }
}
