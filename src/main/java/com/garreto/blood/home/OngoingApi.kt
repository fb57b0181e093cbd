/*
 * Gets the user's on-going items by posting the action "my_ongoing" to /api/community and turning
 * the JSON reply into an OngoingList. parse keeps only entries whose kind is in KINDS and whose id
 * is not blank. It reads every other field with a default for missing keys and gathers the
 * "failed" array as strings. The str helper stops JSON nulls from showing up as text.
 */
package com.garreto.blood.home

import com.garreto.blood.core.net.ServerApi
import org.json.JSONObject

/** Server calls for the on-going items. */
object OngoingApi {

    /**
     * Entries whose kind is not in this set are dropped by parse.
     */
    val KINDS = setOf("medicine", "ambulance", "blood", "booking")

    // `optString` turns a JSON `null` into the literal text "null"; this
    // returns "" for it instead.
    private fun JSONObject.str(name: String): String = if (isNull(name)) "" else optString(name)

    /** Fetches the on-going items from the server. */
    suspend fun mine(): OngoingList {
        return parse(ServerApi.post("/api/community", JSONObject().put("action", "my_ongoing")))
    }

    fun parse(o: JSONObject): OngoingList {
        val items = o.optJSONArray("items")
        // A missing "items" array gives a length of 0, so the `!!` is never reached; entries that
        // are not objects are dropped by mapNotNull.
        val list = (0 until (items?.length() ?: 0)).mapNotNull { items!!.optJSONObject(it) }
        val failed = o.optJSONArray("failed")
        // step is clamped to 1..4 and defaults to 1, so 0 becomes 1 and 7 becomes 4; a missing
        // "failed" array yields an empty list.
        return OngoingList(
            items = list.filter { it.str("kind") in KINDS && it.str("id").isNotBlank() }.map { n ->
                OngoingItem(
                    kind = n.str("kind"), id = n.str("id"), state = n.str("state"),
                    step = n.optInt("step", 1).coerceIn(1, 4), at = n.optLong("at"),
                    name = n.str("name"),
                    rxId = n.str("rxId"),
                    mode = n.str("mode"),
                    photo = n.optBoolean("photo"), offers = n.optInt("offers"),
                    patientGroup = n.str("patientGroup"),
                    acceptedCount = n.optInt("acceptedCount"),
                    confirmedCount = n.optInt("confirmedCount"),
                    reach = n.str("reach"),
                    date = n.optLong("date"),
                    start = n.str("start"),
                    serial = n.optInt("serial"),
                    forName = n.str("forName")
                )
            },
            failed = (0 until (failed?.length() ?: 0))
                .map { failed!!.optString(it) }
        )
    }
}
