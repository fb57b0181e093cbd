package com.garreto.blood.work

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.Provider
import org.json.JSONArray
import org.json.JSONObject

/**
 * Provider-side switches sent through the community endpoint: today's chamber closures, lab home
 * collection and pharmacy delivery.
 */
object ProviderSwitches {
    /**
     * put adds the action to the caller's body object itself.
     */
    private suspend fun call(action: String, body: JSONObject): Any? =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * Loads the provider card and overlays each chamber's `closedToday` from `items[]`, matched to
     * `provider.chambers[]` by `chamberIndex`. Chambers without an item keep their own value.
     */
    suspend fun chamberDays(doctorUid: String?): Provider? {
        val p = JSONObject().also { if (doctorUid != null) it.put("doctorUid", doctorUid) }
        // A reply that is not a JSON object throws rather than returning null.
        val r = call("chamber_days", p) as JSONObject
        // A missing or unparsable card yields null.
        val card = r.optJSONObject("card") ?: return null
        val provider = Appointments.parseProvider(card) ?: return null
        val items = r.optJSONArray("items") ?: JSONArray()
        // Items without chamberIndex map to -1, which never matches a chamber. For duplicate
        // indexes, the last one wins, and a missing closedToday reads as false.
        val closedBy = (0 until items.length())
            .mapNotNull(items::optJSONObject)
            .associate { it.optInt("chamberIndex", -1) to it.optBoolean("closedToday") }
        // The index is the chamber's position in provider.chambers.
        return provider.copy(chambers = provider.chambers.mapIndexed { i, ch: Chamber ->
            ch.copy(closedToday = closedBy[i] ?: ch.closedToday)
        })
    }

    /** Sets whether the lab offers home collection. */
    suspend fun labHome(enabled: Boolean): Any? =
        call("lab_home_collection_set", JSONObject().put("homeCollection", enabled))

    /** Sets whether the pharmacy offers delivery. */
    suspend fun pharmacyDelivery(enabled: Boolean): Any? =
        call("pharmacy_delivery_set", JSONObject().put("delivery", enabled))

    /** True when the server reports that it does not know the requested action. */
    fun unknown(e: Throwable): Boolean {
        if (e !is ServerError) return false
        val code = e.code.orEmpty()
        val msg = e.message.orEmpty()
        // The English phrase matches case-insensitively, and the second phrase matches only
        // exactly.
        return code == "unknown_action" || msg.contains("Unknown request", true) ||
            msg.contains("\u0985\u099c\u09be\u09a8\u09be \u0985\u09a8\u09c1\u09b0\u09cb\u09a7")
    }
}
