package com.garreto.blood.blood

import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Rules
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import org.json.JSONArray
import org.json.JSONObject

/**
 * The client half of the emergency-appeal feature. Reads the active list from the server,
 * confirms a donation, and answers the close dialogue of an ended appeal.
 */
object Emergencies {

    /**
     * Active appeals plus the acknowledgement asks, in one call. Guests send [district] to pick
     * the appeals they see.
     */
    suspend fun active(district: String? = null): Pair<List<EmergencyAppeal>, List<EmergencyAsk>> {
        val body = JSONObject()
        // Only guests send a district; a signed-in donor's call never carries one, even when it is
        // given.
        if (LoginGate.isGuest() && district != null) body.put("district", district)
        // The cast throws if the reply is not a JSON object.
        val data = call("emergencies_active", body) as JSONObject
        // Missing arrays read as empty, giving empty lists instead of an error.
        val items = data.optJSONArray("items") ?: JSONArray()
        val asks = data.optJSONArray("ask") ?: JSONArray()
        val appeals = (0 until items.length()).map { parse(items.getJSONObject(it)) }
        val closed = (0 until asks.length()).map { i ->
            val o = asks.getJSONObject(i)
            EmergencyAsk(o.str("id"), o.str("hospitalName"), o.optLong("endedAt"))
        }
        return appeals to closed
    }

    /** "I gave", or withdrawing that claim again. */
    suspend fun donated(id: String, yes: Boolean) {
        call("emergency_donated", JSONObject().put("id", id).put("donated", yes))
    }

    /** Answer the close dialogue of an ended appeal with [op]. */
    suspend fun respond(id: String, op: String) {
        call("emergency_respond", JSONObject().put("id", id).put("op", op))
    }

    /**
     * The action name is written into the body, so a caller's own "action" key is overwritten.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): Any =
        ServerApi.post("/api/community", body.put("action", action))

    private fun parse(o: JSONObject): EmergencyAppeal {
        val groups = o.optJSONObject("groups") ?: JSONObject()
        // Groups come out in the order of Rules.BLOOD_GROUPS, not the server's order. A group the
        // server leaves out, or one not in that list, is dropped.
        val parsed = Rules.BLOOD_GROUPS.mapNotNull { g ->
            groups.optJSONObject(g)?.let { EmergencyGroup(g, it.optInt("need"), it.optInt("coming"), it.optBoolean("full")) }
        }
        return EmergencyAppeal(
            id = o.str("id"),
            hospitalName = o.str("hospitalName"),
            district = o.str("district"),
            contactPhone = o.str("contactPhone"),
            note = o.str("note"),
            groups = parsed,
            endsAt = o.optLong("endsAt"),
            myGroup = o.str("myGroup"),
            myStatus = o.str("myStatus"),
            canCome = o.optBoolean("canCome"),
            eligible = o.optBoolean("eligible")
        )
    }
}
