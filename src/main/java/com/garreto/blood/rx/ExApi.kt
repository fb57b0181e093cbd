/*
 * Wraps the server's community endpoint for exercise photos. Every call posts to one path, with
 * the action name added to its JSON parameters, and then reads the reply into ExPhoto values or a
 * photo string.
 */
package com.garreto.blood.rx

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import org.json.JSONArray
import org.json.JSONObject

object ExApi {
    /**
     * put changes and returns p, so callers' objects also gain the action key.
     */
    private suspend fun call(action: String, p: JSONObject = JSONObject()): Any =
        ServerApi.post("/api/community", p.put("action", action))

    suspend fun photos(): Pair<Int, List<ExPhoto>> {
        val o = call("exercise_photos") as JSONObject
        val a = o.optJSONArray("items") ?: JSONArray()
        // Array entries that are not objects are skipped.
        val out = (0 until a.length()).mapNotNull { a.optJSONObject(it) }.map {
            ExPhoto(it.str("id"), it.str("thumb"), it.optLong("at"), it.optBoolean("used"))
        }
        // The limit falls back to 200 when the reply has no max.
        return o.optInt("max", 200) to out
    }

    suspend fun add(photo: String): ExPhoto {
        val r = call("exercise_photo_add", JSONObject().put("photo", photo)) as JSONObject
        // The timestamp comes from the device clock, and the new photo starts unused.
        return ExPhoto(r.str("id"), r.str("thumb"), System.currentTimeMillis(), false)
    }

    suspend fun photo(id: String, rxId: String?, asUid: Boolean): String {
        val p = JSONObject().put("id", id)
        rxId?.let { p.put("rxId", it) }
        if (asUid) p.put("asUid", "")
        return (call("exercise_photo_get", p) as JSONObject).str("photo")
    }

    suspend fun delete(id: String) = call("exercise_photo_delete", JSONObject().put("id", id))
}
