/*
 * Wraps the community endpoint's live-location actions. get and set both return the sharing
 * consent as LocConsent through parse, and ping sends one position for an ambulance.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.net.ServerApi
import org.json.JSONObject

/** Live-location: sharing consent and position pings. */
object AmbLocationApi {

    /**
     * Puts the action key into the given body before posting it.
     */
    private suspend fun call(action: String, b: JSONObject = JSONObject()) =
        ServerApi.post("/api/community", b.put("action", action))

    /**
     * every falls back to 180 when it is missing, zero or negative, so -5 becomes 180. A null or
     * blank role becomes null.
     */
    fun parse(o: JSONObject) = LocConsent(
        o.optBoolean("share"),
        if (o.isNull("role")) null else o.optString("role").takeIf(String::isNotBlank),
        o.optBoolean("ownerShare"),
        o.optInt("every", 180).let { if (it > 0) it else 180 }
    )

    suspend fun get(): LocConsent = parse(call("amb_location_get"))

    suspend fun set(share: Boolean): LocConsent =
        parse(call("amb_location_set", JSONObject().put("share", share)))

    /**
     * accuracy is sent only when it is known.
     */
    suspend fun ping(ambulanceId: String, lat: Double, lng: Double, accuracy: Float?) =
        call("location_ping", JSONObject().put("ambulanceId", ambulanceId)
            .put("lat", lat).put("lng", lng).apply { if (accuracy != null) put("accuracy", accuracy.toDouble()) })
}
