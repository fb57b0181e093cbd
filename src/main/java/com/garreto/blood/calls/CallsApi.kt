/*
 * Sends every call-signaling, call-log, contact and block action as a POST to the community
 * endpoint, with an action name added to the JSON body, and turns each reply into the call types.
 * Every public method goes through call. Methods that hand back join credentials all go through
 * parseJoin, which throws when the reply has no url or no token. Status, history and join replies
 * all use parsePeer to read the other party. The call log is paged by passing the returned next
 * value back as before.
 */
package com.garreto.blood.calls

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.str
import org.json.JSONArray
import org.json.JSONObject

/**
 * Call signaling over the community API (/api/community). These calls establish the room and token,
 * and expose report / block.
 */
object CallsApi {

    /**
     * The action key is put into the given JSONObject itself, which then becomes the request body;
     * the default sends a body holding only the action.
     */
    private suspend fun call(action: String, json: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", json.put("action", action))

    /**
     * Gives null only when the peer object is absent; a missing biz reads as false through
     * optBoolean.
     */
    internal fun parsePeer(o: JSONObject?): CallPeer? = if (o == null) null else CallPeer(
        uid = o.str("uid"), name = o.str("name"), photoThumb = o.str("photoThumb"),
        biz = o.optBoolean("biz"), via = o.str("via")
    )

    internal fun parseJoin(o: JSONObject, fallbackCallId: String = ""): CallJoin {
        // video is null when the key is missing or JSON null, so "not stated" differs from false:
        // {"video":null} gives null and {"video":true} gives true. A blank callId falls back to
        // fallbackCallId, which accept and upgradeAccept set to the id they sent.
        val join = CallJoin(
            callId = o.str("callId").ifBlank { fallbackCallId },
            room = o.str("room"),
            url = o.str("url"),
            token = o.str("token"),
            peer = parsePeer(o.optJSONObject("peer")),
            video = if (o.has("video") && !o.isNull("video")) o.optBoolean("video") else null
        )
        // A join without url or token can't connect, so it is thrown as a ServerError with code
        // calls_unavailable instead of being returned.
        if (join.url.isBlank() || join.token.isBlank())
            throw ServerError(tr("The call couldn't be made", "কল করা গেল না"), "calls_unavailable")
        return join
    }

    /**
     * Unlike parseJoin, nothing is checked here: missing times read as 0 and a missing video reads
     * as false.
     */
    internal fun parseStatus(o: JSONObject) = CallStatus(
        state = o.str("state"), ctx = o.str("ctx"), refId = o.str("refId"),
        startedAt = o.optLong("startedAt"), endedAt = o.optLong("endedAt"),
        video = o.optBoolean("video"), url = o.str("url"), token = o.str("token"),
        peer = parsePeer(o.optJSONObject("peer"))
    )

    /**
     * A missing peer becomes a CallPeer built from two blank strings, so every history row has a
     * non-null peer.
     */
    internal fun parseHistory(o: JSONObject) = CallHistoryItem(
        callId = o.str("callId"), ctx = o.str("ctx"), refId = o.str("refId"),
        peer = parsePeer(o.optJSONObject("peer")) ?: CallPeer("", ""), video = o.optBoolean("video"),
        state = o.str("state"), dir = o.str("dir"), startedAt = o.optLong("startedAt"),
        durationSec = o.optInt("durationSec")
    )

    /** Whether calls are enabled on the server. */
    suspend fun config(): Boolean = call("call_config").optBoolean("enabled", false)

    /**
     * peerUid goes into the body only when it is not null or blank.
     */
    suspend fun start(ctx: String, refId: String, peerUid: String?, video: Boolean): CallJoin =
        parseJoin(call("call_start", JSONObject().put("ctx", ctx).put("refId", refId)
            .put("video", video).apply { if (!peerUid.isNullOrBlank()) put("peerUid", peerUid) }))

    suspend fun apptJoin(appointmentId: String): CallJoin =
        parseJoin(call("appt_join", JSONObject().put("appointmentId", appointmentId)))

    suspend fun accept(callId: String, video: Boolean): CallJoin =
        parseJoin(call("call_accept", JSONObject().put("callId", callId).put("video", video)), callId)

    /**
     * The server reply is ignored here, as it is in cancel, end, ping, upgradeDecline and unblock.
     */
    suspend fun decline(callId: String) {
        call("call_decline", JSONObject().put("callId", callId))
    }

    suspend fun cancel(callId: String) {
        call("call_cancel", JSONObject().put("callId", callId))
    }

    suspend fun end(callId: String) {
        call("call_end", JSONObject().put("callId", callId))
    }

    suspend fun status(callId: String): CallStatus =
        parseStatus(call("call_status", JSONObject().put("callId", callId)))

    /** Tells the server that the call is still up on this side. */
    suspend fun ping(callId: String) {
        call("call_ping", JSONObject().put("callId", callId))
    }

    /** Escalate an active call to video; returns the new video state. */
    suspend fun upgrade(callId: String): Boolean =
        call("call_upgrade", JSONObject().put("callId", callId)).optBoolean("video")

    /** Accept a video-upgrade request and return the join credentials. */
    suspend fun upgradeAccept(callId: String): CallJoin =
        parseJoin(call("call_upgrade_accept", JSONObject().put("callId", callId)), callId)

    suspend fun upgradeDecline(callId: String) {
        call("call_upgrade_decline", JSONObject().put("callId", callId))
    }

    /**
     * One page of the call log; pass the previous `next` as [before] for older pages.
     * A missing or non-positive `next` means there is no further page.
     */
    suspend fun history(before: Long? = null): Pair<List<CallHistoryItem>, Long?> {
        // before is sent only when it is non-null, so the first page omits it.
        val r = call("call_history", JSONObject().apply { if (before != null) put("before", before) })
        // The list may come under items or calls, and is empty when neither key exists.
        val arr = r.optJSONArray("items") ?: r.optJSONArray("calls") ?: JSONArray()
        // Example: next of 0 or -5 gives null, so there is no further page, while 12345 is
        // returned for the next request.
        val next = if (r.has("next") && !r.isNull("next")) r.optLong("next").takeIf { it > 0 } else null
        // Entries that are not objects are skipped.
        val items = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map(::parseHistory)
        return items to next
    }

    // ─── Contact gate ───
    /**
     * Resolve the contact flags for each (ctx, refId) pair; a missing row yields NONE.
     * Rows are matched by index first, then by ctx/refId (and peerUid when given).
     */
    suspend fun contactCan(requests: List<ContactKey>): List<ContactFlags> {
        // Builds one row per request in the same order, adding peerUid only when it is not blank.
        val items = JSONArray().apply {
            requests.forEach { req ->
                put(JSONObject().put("ctx", req.ctx).put("refId", req.refId)
                    .apply { if (!req.peerUid.isNullOrBlank()) put("peerUid", req.peerUid) })
            }
        }
        val r = call("contact_can", JSONObject().put("items", items))
        val arr = r.optJSONArray("items") ?: JSONArray()
        val returned = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
        // The row at the same index is used if its ctx and refId match, without checking peerUid.
        // Otherwise the first row with matching ctx and refId (and peerUid when given) is used.
        // Example: requests [A,B] with reply [B,A] miss at index 0, then the search finds A.
        return requests.mapIndexed { i, req ->
            val row = returned.getOrNull(i)?.takeIf { it.str("ctx") == req.ctx && it.str("refId") == req.refId }
                ?: returned.firstOrNull {
                    it.str("ctx") == req.ctx && it.str("refId") == req.refId
                        && (req.peerUid.isNullOrBlank() || it.str("peerUid") == req.peerUid)
                }
            if (row == null) ContactFlags.NONE
            else ContactFlags(
                canCall = row.optBoolean("canCall"), canVideo = row.optBoolean("canVideo"),
                canMessage = row.optBoolean("canMessage"), blocked = row.optBoolean("blocked"),
                peerUid = row.str("peerUid")
            )
        }
    }

    // ─── Report / block ───
    suspend fun report(callId: String, reason: String, note: String) {
        // A blank note is left out, and a 450-character note sends only its first 300 characters.
        call("call_report", JSONObject().put("callId", callId).put("reason", reason)
            .apply { if (note.isNotBlank()) put("note", note.take(300)) })
    }

    suspend fun block(peerUid: String, callId: String?) {
        // callId is attached only when it is given and not blank.
        call("call_block", JSONObject().put("peerUid", peerUid)
            .apply { if (!callId.isNullOrBlank()) put("callId", callId) })
    }

    suspend fun unblock(peerUid: String) {
        call("call_unblock", JSONObject().put("peerUid", peerUid))
    }

    suspend fun blocks(): List<CallBlocked> {
        // A missing items array gives an empty list, and non-object entries are dropped.
        val arr = call("call_blocks").optJSONArray("items") ?: JSONArray()
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { o ->
            CallBlocked(o.str("uid"), o.str("name"), o.str("photoThumb"), o.optLong("blockedAt"))
        }
    }
}
