/*
 * Wraps the "/api/community" endpoint for correction requests. create posts an action with the
 * requested date and reason, and mine posts a lookup action and maps the returned "item" object
 * into a CorrectionRequest. statusLine turns such a request into one localized line. mine and
 * statusLine share the rule that a null requestedMillis means "Never donated".
 */
package com.garreto.blood.account

import com.garreto.blood.core.Rules
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.tr
import org.json.JSONObject

object CorrectionRequests {
    /** Sends a correction request; a null date is sent as JSON null. */
    suspend fun create(requestedMillis: Long?, reason: String) {
        ServerApi.post(
            "/api/community",
            JSONObject().put("action", "correction_create")
                .put("requestedMillis", requestedMillis ?: JSONObject.NULL)
                .put("reason", reason),
        )
    }

    /** The caller's correction request from the server, or null if there is none. */
    suspend fun mine(): CorrectionRequest? {
        val res = ServerApi.post("/api/community", JSONObject().put("action", "correction_mine"))
        val o = res.optJSONObject("item") ?: return null
        // uid and name are not read from the response, so they keep their empty defaults.
        return CorrectionRequest(
            id = o.optString("id"),
            currentMillis = o.optOptionalMillis("currentMillis"),
            requestedMillis = o.optOptionalMillis("requestedMillis"),
            reason = o.optString("reason"),
            status = o.optString("status", "pending"),
            createdAtMillis = o.optLong("createdAtMillis"),
        )
    }

    /** One short line describing where the request stands. */
    fun statusLine(c: CorrectionRequest): String {
        // Falls back to "Never donated" both when requestedMillis is null and when
        // Rules.formatDate returns null for it.
        val d = c.requestedMillis?.let { Rules.formatDate(it) ?: tr("Never donated", "কখনো রক্ত দিইনি") }
            ?: tr("Never donated", "কখনো রক্ত দিইনি")
        // Any status other than the two known strings, including an empty one, reads as not
        // approved.
        return when (c.status) {
            "pending" -> tr("Your request is with the admin: ", "আপনার অনুরোধ অ্যাডমিনের কাছে আছে: ") + d
            "approved" -> tr("Your last request was approved.", "আপনার শেষ অনুরোধটি অনুমোদিত হয়েছে।")
            else -> tr("Your last request was not approved.", "আপনার শেষ অনুরোধটি বাতিল হয়েছে।")
        }
    }
}

/**
 * A missing key and an explicit JSON null both give null, so only a present value reaches optLong.
 */
private fun JSONObject.optOptionalMillis(key: String): Long? =
    if (isNull(key) || !has(key)) null else optLong(key)
