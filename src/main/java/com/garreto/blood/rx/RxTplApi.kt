package com.garreto.blood.rx

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import org.json.JSONArray
import org.json.JSONObject

/**
 * Server calls for the synced Rx prescribing-templates library. Every template call returns the
 * list parsed from the server's reply.
 */
object RxTplApi {

    /**
     * The action key is written into the caller's payload object and replaces any action already
     * there.
     */
    private suspend fun call(action: String, payload: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", payload.put("action", action))

    fun parseList(o: JSONObject): RxTplList {
        val arr = o.optJSONArray("items") ?: JSONArray()
        // A missing items array gives an empty list. Entries that are not objects are skipped
        // without error.
        val items = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { item ->
            RxTpl(
                id = item.str("id"),
                name = item.str("name"),
                body = RxTplBody.parse(item.optJSONObject("body")),
                updatedAt = item.optLong("updatedAt"),
            )
        }
        // When the reply has no max, it defaults to 50.
        return RxTplList(o.optInt("max", 50), items)
    }

    /** rx_template_list -> the caller's templates. */
    suspend fun list(): RxTplList = parseList(call("rx_template_list"))

    /** rx_template_save -> sends the template, with its `id` when one is given. Returns the refreshed list. */
    suspend fun save(id: String?, name: String, body: JSONObject): RxTplList {
        val payload = JSONObject()
        // With no id, the key is left out entirely rather than sent as null.
        if (id != null) payload.put("id", id)
        payload.put("name", name).put("body", body)
        return parseList(call("rx_template_save", payload))
    }

    /** rx_template_delete -> remove one template by id. Returns the refreshed list. */
    suspend fun delete(id: String): RxTplList =
        parseList(call("rx_template_delete", JSONObject().put("id", id)))

    /** rx_draft_from -> an Rx draft built from an earlier prescription. */
    suspend fun draftFrom(rxId: String): RxAgainDraft =
        RxAgainDraft.parse(call("rx_draft_from", JSONObject().put("rxId", rxId)))
}
