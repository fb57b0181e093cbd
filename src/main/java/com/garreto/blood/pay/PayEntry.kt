package com.garreto.blood.pay

import org.json.JSONObject

/**
 * Doctor side: pull a filed pay request out of a save/renew response.
 */
object PayEntry {

    /**
     * The request the response carried under "payRequest" or "pay", or null
     * if there is none or its id is blank.
     */
    fun fromResponse(resp: JSONObject?): PayRequest? {
        if (resp == null) return null
        // "payRequest" wins when both keys are present; "pay" is read only when "payRequest" is
        // missing or not an object.
        val pj = resp.optJSONObject("payRequest") ?: resp.optJSONObject("pay") ?: return null
        val pr = PayApi.parse(pj)
        // A parsed request whose id is blank counts as none, so callers never get a request they
        // cannot refer to.
        return if (pr.id.isBlank()) null else pr
    }

    /** Does nothing; kept as the hook callers invoke after a booking. */
    fun afterBooking(saveResp: JSONObject, presentation: Boolean) {}
}
