/*
 * Fetches pages of a community contact feed from the server and turns the JSON reply into a
 * HubPage of thread and call items. page posts the request and hands the reply to parse. append
 * and merge then combine a page with the list already held.
 */
package com.garreto.blood.work

import com.garreto.blood.core.net.ServerApi
import org.json.JSONArray
import org.json.JSONObject

// append：新一页按 key 去重后接在旧列表后；merge：以新数据为准，保留旧列表里新数据没有的项；两者都按 at 倒序。
object HubApi {
    /**
     * Absent or JSON-null keys give an empty string.
     */
    private fun JSONObject.optStringOrEmpty(k: String): String = if (has(k) && !isNull(k)) optString(k) else ""
    /**
     * Gives null rather than optLong's 0 when the key is absent or null, so answeredAt and next
     * can tell "missing" from zero.
     */
    private fun longN(o: JSONObject, k: String): Long? = if (o.has(k) && !o.isNull(k)) o.optLong(k) else null
    /**
     * A null peer object yields a HubPeer whose three fields are all empty.
     */
    private fun peer(o: JSONObject?) = HubPeer(o?.optStringOrEmpty("uid") ?: "", o?.optStringOrEmpty("name") ?: "", o?.optStringOrEmpty("photoThumb") ?: "")

    /**
     * Old items win on key clashes. For example, old keys a,b and more keys b,c give a,b,c, which
     * is then reordered newest first.
     */
    fun append(old: List<HubItem>, more: List<HubItem>): List<HubItem> {
        val seen = old.map { it.key }.toSet()
        return (old + more.filter { it.key !in seen }).sortedByDescending { it.at }
    }

    /**
     * Fresh items replace old ones with the same key. The stable sort keeps fresh items ahead of
     * old ones when their at values are equal.
     */
    fun merge(fresh: List<HubItem>, old: List<HubItem>): List<HubItem> {
        val ids = fresh.map { it.key }.toSet()
        return (fresh + old.filter { it.key !in ids }).sortedByDescending { it.at }
    }

    /**
     * A blank bizId and a null before are both left out of the request, so a first call sends only
     * action and kind.
     */
    suspend fun page(who: HubWho, before: Long?): HubPage =
        parse(ServerApi.post("/api/community", JSONObject().put("action", "biz_contact").put("kind", who.kind)
            .apply { who.bizId?.takeIf { it.isNotBlank() }?.let { put("bizId", it) } }
            .apply { before?.let { put("before", it) } }))

    /**
     * Entries that are not objects, or whose type is neither thread nor call, are dropped. Missing
     * numeric fields read as 0 through optLong and optInt.
     */
    fun parse(o: JSONObject): HubPage {
        val arr = o.optJSONArray("items") ?: JSONArray()
        val items = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.mapNotNull { j ->
            when (j.optStringOrEmpty("type")) {
                "thread" -> {
                    val last = j.optJSONObject("last")
                    // canSend defaults to true when absent, while mine is false and text is empty
                    // when last is missing.
                    HubThread(at = j.optLong("at"), threadId = j.optStringOrEmpty("threadId"),
                        ctx = j.optStringOrEmpty("ctx"), refId = j.optStringOrEmpty("refId"),
                        peer = peer(j.optJSONObject("peer")), text = last?.optStringOrEmpty("text") ?: "",
                        mine = last?.optBoolean("mine") ?: false, unread = j.optInt("unread"), canSend = j.optBoolean("canSend", true)
                    )
                }
                "call" -> {
                    val by = j.optJSONObject("by")
                    HubCall(at = j.optLong("at"), callId = j.optStringOrEmpty("callId"),
                        ctx = j.optStringOrEmpty("ctx"), refId = j.optStringOrEmpty("refId"), bizId = j.optStringOrEmpty("bizId"),
                        dir = j.optStringOrEmpty("dir"), video = j.optBoolean("video"), peer = peer(j.optJSONObject("peer")),
                        byName = by?.optStringOrEmpty("name") ?: "", bySelf = by?.optBoolean("self") ?: false,
                        state = j.optStringOrEmpty("state"), answeredAt = longN(j, "answeredAt"),
                        durationSec = j.optLong("durationSec")
                    )
                }
                else -> null
            }
        }
        val parts = o.optJSONObject("parts")
        // Both parts flags default to true, whether parts itself is absent or only a key inside it
        // is missing.
        return HubPage(items, longN(o, "next"), o.optInt("unread"),
            parts?.optBoolean("threads", true) ?: true, parts?.optBoolean("calls", true) ?: true)
    }
}
