/*
 * Wraps the server's /api/community endpoint for care links and family members. Every request goes
 * through call, which adds an "action" field to the body before posting it. Read calls turn the
 * JSON reply into CareData, CareLink, FamilyMember and CareEvent values using the private link,
 * member and objs helpers. Write calls return the raw reply as Any.
 */
package com.garreto.blood.account

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client for the caretaker/caring feature (server action /api/community).
 */
object CareApi {
    /**
     * The "action" key is put into the passed body itself. The default empty JSONObject is created
     * anew on each call.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject = ServerApi.post("/api/community", body.put("action", action))

    /**
     * A missing array in the reply gives an empty list rather than failing.
     */
    suspend fun list(): CareData = call("care_list").let { res ->
        CareData(
            caretakers = res.optJSONArray("caretakers").objs().map { it.link() },
            caringFor = res.optJSONArray("caringFor").objs().map { it.link() },
            family = res.optJSONArray("family").objs().map { it.member() },
            history = res.optJSONArray("history").objs().map { CareEvent(it.str("role"), it.str("event"), it.str("otherName"), it.optBoolean("byMe"), it.optLong("at")) },
        )
    }

    suspend fun invite(email: String): Any = call("care_invite", JSONObject().put("email", email))
    suspend fun respond(patientUid: String, accept: Boolean): Any = call("care_respond", JSONObject().put("patientUid", patientUid).put("accept", accept))
    suspend fun confirm(caretakerUid: String): Any = call("care_confirm", JSONObject().put("caretakerUid", caretakerUid))
    suspend fun sharePsych(caretakerUid: String, share: Boolean): Any = call("care_share_psych", JSONObject().put("caretakerUid", caretakerUid).put("share", share))
    // Both remove a care link: leave by the patient's uid, removeCaretaker by the caretaker's uid.
    suspend fun leave(patientUid: String): Any = call("care_remove", JSONObject().put("patientUid", patientUid))
    /**
     * Sends the same "care_remove" action as leave, but under the "caretakerUid" key.
     */
    suspend fun removeCaretaker(caretakerUid: String): Any = call("care_remove", JSONObject().put("caretakerUid", caretakerUid))

    suspend fun family(): List<FamilyMember> = call("family_get").optJSONArray("family").objs().map { it.member() }
    suspend fun familySet(members: List<FamilyMember>): List<FamilyMember> {
        // A null age is sent as JSONObject.NULL, because org.json's put with a plain null would
        // drop the "age" key.
        val arr = JSONArray(members.map { m ->
            JSONObject().put("id", m.id).put("name", m.name).put("relation", m.relation)
                .put("age", m.age ?: JSONObject.NULL).put("gender", m.gender).put("phone", m.phone)
        })
        // Returns the family list as parsed from the server's reply, not the list that was sent.
        return call("family_set", JSONObject().put("family", arr)).optJSONArray("family").objs().map { it.member() }
    }

    // Watches the ambulance request of the given user; null when the response has none.
    suspend fun watchAmbulance(patientUid: String, id: String): JSONObject? {
        val body = JSONObject().put("asUid", patientUid).apply {
            // A blank id leaves the "id" key out entirely.
            if (id.isNotBlank()) put("id", id)
        }
        return call("ambreq_watch", body).optJSONObject("request")
    }

    /**
     * paused becomes null when the key is absent, JSON null or blank.
     */
    private fun JSONObject.link() = CareLink(
        str("patientUid"), str("caretakerUid"), str("patientName"), str("caretakerName"),
        str("caretakerEmail"), str("status"), optLong("createdAt"), optBoolean("sharePsych"),
        if (isNull("paused")) null else optString("paused").ifBlank { null },
    )
    /**
     * Age becomes null when absent or JSON null.
     */
    private fun JSONObject.member() = FamilyMember(
        str("id"), str("name"), str("relation"),
        if (isNull("age") || !has("age")) null else optInt("age"), str("gender"), str("phone"),
    )
    private fun JSONArray?.objs(): List<JSONObject> {
        if (this == null) return emptyList()
        // Entries that are not objects are skipped, so [{"a":1}, 5] yields one object.
        return (0 until length()).mapNotNull { optJSONObject(it) }
    }
}
