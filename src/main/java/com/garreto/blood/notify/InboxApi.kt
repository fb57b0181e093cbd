/*
 * Reads and clears the inbox by posting an action name to the community endpoint; list maps the
 * returned items array into InboxItem values.
 */
package com.garreto.blood.notify

import com.garreto.blood.core.net.ServerApi
import org.json.JSONArray
import org.json.JSONObject

/**
 * 收件箱 API — 通过 action 路由调用社区接口（/api/community）。
 */
object InboxApi {
    private suspend fun call(action: String): JSONObject {
        val payload = JSONObject().put("action", action)
        return ServerApi.post("/api/community", payload)
    }

    /** 拉取收件箱条目。 */
    suspend fun list(): List<InboxItem> {
        val r = call("inbox")
        // A missing items array yields an empty list rather than an error.
        val arr = r.optJSONArray("items") ?: JSONArray()
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // Missing data becomes an empty map; each value is read with optString, so non-string
            // values are stored as their text.
            val d = o.optJSONObject("data") ?: JSONObject()
            InboxItem(
                id = o.optString("id"),
                title = o.optString("title"),
                body = o.optString("body"),
                data = d.keys().asSequence().associateWith { d.optString(it) },
                read = o.optBoolean("read"),
                createdAt = o.optLong("createdAt")
            )
        }
    }

    /** 标记全部已读。 */
    suspend fun markAllRead() {
        // The response is ignored.
        call("inbox_read")
    }
}
