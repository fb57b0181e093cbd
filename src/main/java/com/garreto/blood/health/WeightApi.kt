/*
 * Sends weight-record and weight-sharing requests to one community endpoint and turns the JSON
 * replies into model objects. Each public method builds a body, posts it through call with an
 * action name, casts the reply to a JSONObject, and reads its arrays through the shared parsing
 * helpers. Adding and deleting return the refreshed record list. Sharing returns the refreshed
 * recipients and candidates.
 */
package com.garreto.blood.health

import com.garreto.blood.core.net.ServerApi
import org.json.JSONArray
import org.json.JSONObject

// 后端客户端：体重记录 + 向专业人员的共享，均通过 /api/community 的 action 调用。
object WeightApi {

    /**
     * Adds "action" into the caller's body object itself. Callers cast the result to JSONObject,
     * so any other reply type throws ClassCastException.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): Any {
        body.put("action", action)
        return ServerApi.post("/api/community", body)
    }

    private fun objs(a: JSONArray?): List<JSONObject> {
        if (a == null) return emptyList()
        val out = ArrayList<JSONObject>()
        // Elements that are not objects are skipped, so the result can be shorter than the array.
        for (i in 0 until a.length()) a.optJSONObject(i)?.let(out::add)
        return out
    }

    /**
     * A missing or JSON-null key gives "" instead of the literal "null" that optString would
     * return for JSONObject.NULL.
     */
    private fun text(o: JSONObject, k: String): String = if (o.isNull(k)) "" else o.optString(k)

    private fun pros(a: JSONArray?): List<WeightPro> = objs(a).map {
        WeightPro(text(it, "providerUid"), text(it, "name"), it.optLong("at"), text(it, "typeLabel"))
    }

    internal fun items(o: JSONObject): List<Weight> = objs(o.optJSONArray("items")).map {
        // A kg value of NaN becomes 0.0, so a bad value reads as a 0 kg record rather than NaN.
        Weight(
            text(it, "id"),
            it.optLong("day"),
            it.optDouble("kg", 0.0).takeIf { d -> !d.isNaN() } ?: 0.0,
            it.optBoolean("byCaregiver"),
            it.optLong("at")
        )
    }

    // 拉取我的记录，以及现有的共享接收方和可共享的专业人员
    suspend fun list(): WeightBook {
        val o = call("weight_list") as JSONObject
        return WeightBook(items(o), pros(o.optJSONArray("shares")), pros(o.optJSONArray("canShare")))
    }

    // 记一条体重；day 为空时不发送该字段。返回更新后的记录列表。
    suspend fun add(kg: Double, day: Long?): List<Weight> {
        val o = JSONObject().put("kg", kg).apply { if (day != null) put("day", day) }
        return items(call("weight_add", o) as JSONObject)
    }

    suspend fun delete(id: String): List<Weight> {
        val o = JSONObject().put("id", id)
        return items(call("weight_delete", o) as JSONObject)
    }

    // ===================== 向专业人员的共享 =====================

    // 专业人员视图：向我共享体重记录的患者，附最近一条记录
    suspend fun patients(): List<WeightSharer> {
        val o = call("weight_patients") as JSONObject
        return objs(o.optJSONArray("items")).map {
            // A missing "last", a day of 0 or less, or a kg of NaN each give null for that field.
            WeightSharer(
                text(it, "name"), it.optLong("sharedAt"), it.optInt("n"),
                it.optJSONObject("last")?.optLong("day")?.takeIf { d -> d > 0 },
                it.optJSONObject("last")?.optDouble("kg")?.takeIf { d -> !d.isNaN() },
                text(it, "appointmentId")
            )
        }
    }

    // 授予/撤销向某位专业人员共享体重。返回现有的共享接收方 + 可共享的专业人员。
    suspend fun share(providerUid: String, shareOn: Boolean): Pair<List<WeightPro>, List<WeightPro>> {
        val body = JSONObject().put("providerUid", providerUid).put("share", shareOn)
        val o = call("weight_share_set", body) as JSONObject
        return pros(o.optJSONArray("shares")) to pros(o.optJSONArray("canShare"))
    }

    // 按预约读取患者共享的体重记录
    suspend fun ofPatient(appointmentId: String): List<Weight> {
        // Uses the same weight_list action as list, scoped by appointmentId. Only "items" is read
        // from the reply.
        return items(call("weight_list", JSONObject().put("appointmentId", appointmentId)) as JSONObject)
    }
}
