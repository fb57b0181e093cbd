/*
 * Stand-in server (see StubServer.kt): the home tab's on-going list ("my_ongoing"), computed from the
 * caller's own open blood requests ("requests", with their donor counts and rounds of telling), ambulance calls
 * ("ambreqs", named by the driver, with the count of fare offers), medicine orders ("rxorders", "rxphotos") and
 * bookings ("appointments").
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject

/** An ambulance call's step on the home card: sent, accepted, arrived. */
private val AMB_STEPS = mapOf("open" to 1, "accepted" to 2, "arrived" to 3)

/** A medicine order's step: sent, taken by the shop, ready or on its way. */
private val MED_STEPS = mapOf("sent" to 1, "accepted" to 2, "ready" to 3, "out" to 3)

/** A booking's step: asked, confirmed. */
private val BOOKING_STEPS = mapOf("pending" to 1, "confirmed" to 2)

internal fun StubServer.home() {
    action("my_ongoing") { c ->
        val uid = c.user().uid
        val items = JSONArray()
        state.table("requests").values
            .filter { it.optString("requesterUid") == uid && it.optString("status") == "open" }
            .forEach {
                // Posted, donors told, a donor agreed, every bag confirmed; before a donor agrees, how the telling went.
                val step = when {
                    it.optInt("confirmedCount") >= it.optInt("bags", 1) -> 4
                    it.optInt("acceptedCount") > 0 -> 3
                    it.optInt("notifyRounds") > 0 -> 2
                    else -> 1
                }
                val reach = when {
                    it.optInt("notifyRounds") == 0 -> "waiting"
                    it.optInt("inboxCount") == 0 -> "none"
                    it.optInt("notifiedCount") == 0 -> "bell"
                    else -> ""
                }
                items.put(JSONObject().put("kind", "blood").put("id", it.getString("id")).put("state", "open")
                    .put("step", step).put("reach", reach).put("at", it.optLong("createdAtMillis")).put("name", it.optString("hospital"))
                    .put("patientGroup", it.optString("patientGroup"))
                    .put("acceptedCount", it.optInt("acceptedCount")).put("confirmedCount", it.optInt("confirmedCount")))
            }
        // Medicine orders (from a prescription, or a photo of one) while the shop has not finished them.
        (state.table("rxorders").values.filter { it.optString("patientUid") == uid } +
            state.table("rxphotos").values.filter { it.optString("uid") == uid })
            .filter { it.optString("status") in MED_STEPS }
            .forEach {
                items.put(JSONObject().put("kind", "medicine").put("id", it.getString("id")).put("state", it.getString("status"))
                    .put("step", MED_STEPS.getValue(it.getString("status"))).put("at", it.optLong("createdAt"))
                    .put("name", it.optString("pharmacyName")).put("rxId", it.optString("rxId")).put("mode", it.optString("mode"))
                    .put("photo", it.optBoolean("hasPhoto")))
            }
        // Bookings with a doctor or other provider, asked or confirmed.
        state.table("appointments").values
            .filter { it.optString("uid") == uid && it.optString("status") in BOOKING_STEPS }
            .forEach { a ->
                val chamber = objs(state.table("providers")[a.optString("providerUid")]?.optJSONArray("chambers"))
                    .firstOrNull { chamberKey(it) == a.optString("chamberKey") }
                items.put(JSONObject().put("kind", "booking").put("id", a.getString("id")).put("state", a.getString("status"))
                    .put("step", BOOKING_STEPS.getValue(a.getString("status"))).put("at", a.optLong("createdAt"))
                    .put("name", a.optString("providerName")).put("date", a.optLong("date")).put("start", chamber?.optString("start").orEmpty())
                    .put("serial", a.optInt("serial")).put("forName", a.optString("forName")))
            }
        state.table("ambreqs").values
            .filter { it.optString("uid") == uid && it.optString("status") in AMB_STEPS }
            .forEach {
                items.put(JSONObject().put("kind", "ambulance").put("id", it.getString("id"))
                    .put("state", it.getString("status")).put("step", AMB_STEPS.getValue(it.getString("status")))
                    .put("at", it.optLong("createdAt")).put("name", it.optString("driverName"))
                    .put("offers", it.optJSONObject("quotes")?.length() ?: 0))
            }
        JSONObject().put("items", items).put("failed", JSONArray())
    }
}
