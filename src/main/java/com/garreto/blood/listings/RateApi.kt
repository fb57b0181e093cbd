/*
 * Sends community rating requests to the server. check posts a rate_check query and decodes the
 * JSON reply into a RateCheck. rate posts a rating under the action picked for the target kind.
 * Both go through call, which adds the action to the body and posts it to /api/community.
 */
package com.garreto.blood.listings

import com.garreto.blood.core.net.ServerApi

internal object RateApi {

    /** Only lab and bloodbank have their own action; every other kind
     *  rates as a provider. */
    fun action(kind: String): String = when (kind) {
        "lab" -> "lab_rate"
        "bloodbank" -> "bloodbank_rate"
        else -> "provider_rate"
    }

    suspend fun check(kind: String, id: String): RateCheck =
        parseCheck(
            call("rate_check", org.json.JSONObject().put("kind", kind).put("id", id))
                as org.json.JSONObject
        )

    /**
     * Missing or null fields become null, and canRate falls back to false. A rating outside 1..5
     * (for example 0 or 6) also becomes null, and so does a blank code.
     */
    fun parseCheck(o: org.json.JSONObject): RateCheck = RateCheck(
        canRate = o.optBoolean("canRate"),
        code = o.optString("code").takeIf { o.has("code") && !o.isNull("code") }
            ?.takeIf { it.isNotBlank() },
        rating = if (o.has("rating") && !o.isNull("rating")) o.optInt("rating")
            .takeIf { it in 1..5 } else null,
        comment = if (o.has("comment") && !o.isNull("comment")) o.optString("comment") else null
    )

    /**
     * kind only picks the action, so "lab" posts lab_rate. The body carries id, rating and
     * comment, and the reply is discarded.
     */
    suspend fun rate(kind: String, id: String, rating: Int, comment: String) {
        call(
            action(kind), org.json.JSONObject()
                .put("id", id).put("rating", rating).put("comment", comment)
        )
    }

    /**
     * put adds the action to the caller's own body object before posting it.
     */
    private suspend fun call(action: String, body: org.json.JSONObject): Any? =
        ServerApi.post("/api/community", body.put("action", action))
}
