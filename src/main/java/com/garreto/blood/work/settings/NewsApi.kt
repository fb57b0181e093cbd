/*
 * Reads and updates per-category notification switches with ServerApi.post to /api/community. Both
 * calls parse the reply through cats, so each returns the full category map from the server.
 */
package com.garreto.blood.work.settings

import com.garreto.blood.core.net.ServerApi

import org.json.JSONObject

/** 消息推送订阅：按 kind/bizId 读取、修改各分类开关。 */
object NewsApi {
    private fun cats(o: JSONObject): Map<String, Boolean> {
        // A reply without a cats object yields an empty map.
        val c = o.optJSONObject("cats") ?: JSONObject()
        val it = c.keys()
        val m = LinkedHashMap<String, Boolean>()
        // An entry that is neither a boolean nor a boolean string reads as true, and LinkedHashMap
        // keeps the reply's key order.
        for (k in it.asSequence()) m[k] = c.optBoolean(k, true)
        return m
    }

    /** 拉订阅状态：action=notify_biz_get；回包中缺省的分类视为开启。 */
    suspend fun get(kind: String, bizId: String): Map<String, Boolean> =
        cats(ServerApi.post("/api/community",
            JSONObject().put("action", "notify_biz_get").put("kind", kind).put("bizId", bizId)))

    /** 改单项开关：action=notify_biz_set；返回回包中的全部 cats。 */
    suspend fun set(kind: String, bizId: String, cat: String, on: Boolean): Map<String, Boolean> = cats(
        ServerApi.post("/api/community",
            JSONObject().put("action", "notify_biz_set").put("kind", kind).put("bizId", bizId)
                .put("cats", JSONObject().put(cat, on))))
}
