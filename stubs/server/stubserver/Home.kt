/*
 * Stand-in server (see StubServer.kt): the home tab's on-going list ("my_ongoing"), computed from the
 * caller's own open blood requests ("requests", with their donor counts) and ambulance calls ("ambreqs",
 * named by the driver, with the count of fare offers).
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject

/** An ambulance call's step on the home card: sent, accepted, arrived. */
private val AMB_STEPS = mapOf("open" to 1, "accepted" to 2, "arrived" to 3)

internal fun StubServer.home() {
    action("my_ongoing") { c ->
        val uid = c.user().uid
        val items = JSONArray()
        state.table("requests").values
            .filter { it.optString("requesterUid") == uid && it.optString("status") == "open" }
            .forEach {
                items.put(JSONObject().put("kind", "blood").put("id", it.getString("id")).put("state", "open")
                    .put("step", 1).put("at", it.optLong("createdAtMillis")).put("name", it.optString("hospital"))
                    .put("patientGroup", it.optString("patientGroup"))
                    .put("acceptedCount", it.optInt("acceptedCount")).put("confirmedCount", it.optInt("confirmedCount")))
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
