/*
 * Stub server (stand-in for the app's backend): the talk part's actions. Calls are signalling
 * only (a room name and a token that no media server answers: LiveKit's media can't run here);
 * chat threads and messages, call history, blocks, the inbox and notification settings are held
 * in state tables and every answer is computed from them.
 *
 * Tables: calls {callId, caller, callee, ctx, refId, video, state, startedAt, answeredAt, endedAt,
 * upgradeAsked}, chatThreads {threadId, ctx, refId, uids[2], closed}, chatMessages {id, threadId,
 * from, text, photo, location, at, readAt, unsent, clientId}, callBlocks ("uid|peer": {uid, peer,
 * blockedAt}), reports, notifyPrefs (by uid), inbox (rows of State.notice), pushTokens (by token: {uid, at}).
 * A card's call or chat that names no peer reaches the other party of its request, order, visit or appointment, or
 * the owner of its bank (partyOf). A call rings, and its end and a chat's reading are told, by State.push.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject

private const val PAGE = 30

internal fun StubServer.talk() {
    val calls = state.table("calls")
    val threads = state.table("chatThreads")
    val messages = state.table("chatMessages")
    val blocks = state.table("callBlocks")

    fun now() = System.currentTimeMillis()
    fun peerOf(uid: String) = JSONObject().put("uid", uid).put("name", state.users[uid]?.profile?.optString("name").orEmpty())
    fun blocked(a: String, b: String) = blocks.containsKey("$a|$b") || blocks.containsKey("$b|$a")
    /** The other side of [ctx] [refId] for [me]: a row's requester, patient, provider or driver, a business's owner. */
    fun partyOf(ctx: String, refId: String, me: String): String? {
        val table = mapOf("blood" to "requests", "ambulance" to "ambreqs", "rx_order" to "rxorders", "lab_order" to "rxlaborders",
            "home_visit" to "homeBookings", "appointment" to "appointments", "bloodbank" to "banks", "org" to "banks")[ctx]
        val row = table?.let { state.table(it)[refId] } ?: return null
        val owners = listOf("pharmacyId" to "pharmacies", "labId" to "labs", "ambulanceId" to "ambulances")
            .map { (key, t) -> state.table(t)[row.optString(key)]?.optString("ownerUid").orEmpty() }
        return (listOf("uid", "requesterUid", "patientUid", "providerUid", "driverUid").map { row.optString(it) } + owners)
            .firstOrNull { it != me && state.users[it] != null }
    }
    fun call(c: Call): JSONObject {
        val row = calls[c.str("callId")] ?: throw Err(404, "call_gone", "This call has already ended")
        val me = c.user().uid
        if (me != row.getString("caller") && me != row.getString("callee")) throw Err(403, "call_not_allowed", "Not your call")
        return row
    }
    fun other(row: JSONObject, me: String) = if (row.getString("caller") == me) row.getString("callee") else row.getString("caller")
    fun join(row: JSONObject, me: String) = JSONObject().put("callId", row.getString("callId"))
        .put("room", "call-" + row.getString("callId")).put("url", "ws://127.0.0.1:9/rtc")
        .put("token", state.newId()).put("peer", peerOf(other(row, me))).put("video", row.optBoolean("video"))
    /** A ring that ends unanswered is a missed call, in the callee's inbox. */
    fun missed(row: JSONObject) = state.notice(row.getString("callee"), "Missed call", "মিসড কল", JSONObject().put("type", "call_missed")
        .put("callId", row.getString("callId")).put("callerUid", row.getString("caller")).put("body", peerOf(row.getString("caller")).getString("name")))
    /** Ends a live call; the other side is told, and a call cancelled while it rang is missed. */
    fun finish(row: JSONObject, to: String, me: String): JSONObject {
        if (row.getString("state") in setOf("ringing", "accepted")) {
            if (to == "cancelled" && row.getString("state") == "ringing") missed(row)
            else state.push(other(row, me), JSONObject().put("type", "call_state").put("callId", row.getString("callId")).put("state", to))
            row.put("state", to).put("endedAt", now())
        }
        return JSONObject().put("ok", true).put("state", row.getString("state"))
    }
    // A ring stops after 45 s unanswered, as its notification does: the call is missed.
    sweeps += {
        calls.values.filter { it.getString("state") == "ringing" && now() - it.getLong("startedAt") > 45_000 }
            .forEach { missed(it); it.put("state", "missed").put("endedAt", now()) }
    }

    // ---- calls ----
    action("call_config") { c -> c.user(); JSONObject().put("enabled", true) }
    action("call_start") { c ->
        val me = c.user().uid
        val peer = c.body.optString("peerUid").ifBlank { partyOf(c.str("ctx"), c.str("refId"), me) ?: "" }.ifBlank {
            throw Err(403, "call_not_allowed", "An app call isn't possible here", "এখানে অ্যাপে কল করা যায় না")
        }
        if (peer == me || state.users[peer] == null) throw Err(403, "call_not_allowed", "An app call isn't possible here")
        if (blocked(me, peer)) throw Err(403, "call_blocked", "Contact is stopped", "যোগাযোগ বন্ধ")
        if (calls.values.any { it.getString("state") in setOf("ringing", "accepted") && peer in listOf(it.getString("caller"), it.getString("callee")) }) {
            throw Err(409, "call_busy", "They are on another call")
        }
        val id = state.newId()
        val row = JSONObject().put("callId", id).put("caller", me).put("callee", peer).put("ctx", c.str("ctx"))
            .put("refId", c.str("refId")).put("video", c.body.optBoolean("video")).put("state", "ringing").put("startedAt", now())
        calls[id] = row
        state.push(peer, JSONObject().put("type", "call_incoming").put("callId", id).put("ctx", row.getString("ctx"))
            .put("refId", row.getString("refId")).put("video", row.getBoolean("video")).put("callerUid", me)
            .put("caller", peerOf(me).getString("name")))
        join(row, me)
    }
    action("call_accept") { c ->
        val row = call(c)
        val me = c.user().uid
        if (me != row.getString("callee") || row.getString("state") != "ringing") throw Err(410, "call_gone", "This call has already ended")
        row.put("state", "accepted").put("answeredAt", now()).put("video", row.optBoolean("video") && c.body.optBoolean("video"))
        join(row, me)
    }
    action("call_decline") { c -> finish(call(c), "declined", c.user().uid) }
    action("call_cancel") { c -> finish(call(c), "cancelled", c.user().uid) }
    action("call_end") { c -> finish(call(c), "ended", c.user().uid) }
    action("call_ping") { c -> call(c); JSONObject().put("ok", true) }
    action("call_status") { c ->
        val row = call(c)
        val me = c.user().uid
        val live = row.getString("state") == "accepted"
        JSONObject().put("state", row.getString("state")).put("ctx", row.getString("ctx")).put("refId", row.getString("refId"))
            .put("startedAt", row.optLong("startedAt")).put("endedAt", row.optLong("endedAt")).put("video", row.optBoolean("video"))
            .put("url", if (live) "ws://127.0.0.1:9/rtc" else "").put("token", if (live) state.newId() else "")
            .put("peer", peerOf(other(row, me)))
    }
    action("call_upgrade") { c ->
        val row = call(c)
        if (row.getString("state") != "accepted") throw Err(410, "call_gone", "This call has already ended")
        if (!row.optBoolean("video")) row.put("upgradeAsked", c.user().uid)
        JSONObject().put("video", row.optBoolean("video"))
    }
    action("call_upgrade_accept") { c ->
        val row = call(c)
        val me = c.user().uid
        if (row.optString("upgradeAsked").let { it.isBlank() || it == me }) throw Err(409, "bad_request", "No video request to answer")
        row.put("video", true).remove("upgradeAsked")
        join(row, me)
    }
    action("call_upgrade_decline") { c -> call(c).remove("upgradeAsked"); JSONObject().put("ok", true) }
    action("appt_join") { c ->
        val me = c.user().uid
        val appt = state.table("appointments")[c.str("appointmentId")]
            ?: throw Err(404, "call_not_allowed", "No such appointment")
        val members = listOf("uid", "patientUid", "providerUid", "doctorUid").map { appt.optString(it) }.filter { it.isNotBlank() }
        if (me !in members) throw Err(403, "call_not_allowed", "Not your appointment")
        val peer = members.firstOrNull { it != me }.orEmpty()
        JSONObject().put("callId", "appt-" + c.str("appointmentId")).put("room", "appt-" + c.str("appointmentId"))
            .put("url", "ws://127.0.0.1:9/rtc").put("token", state.newId()).put("peer", peerOf(peer)).put("video", true)
    }
    action("call_history") { c ->
        val me = c.user().uid
        val before = c.body.optLong("before", Long.MAX_VALUE)
        val mine = calls.values.filter { me == it.getString("caller") || me == it.getString("callee") }
            .filter { it.getLong("startedAt") < before }.sortedByDescending { it.getLong("startedAt") }
        val page = mine.take(PAGE)
        val items = JSONArray()
        page.forEach { row ->
            val answered = row.optLong("answeredAt")
            val end = row.optLong("endedAt")
            items.put(JSONObject().put("callId", row.getString("callId")).put("ctx", row.getString("ctx"))
                .put("refId", row.getString("refId")).put("peer", peerOf(other(row, me))).put("video", row.optBoolean("video"))
                .put("state", row.getString("state")).put("dir", if (row.getString("callee") == me) "in" else "out")
                .put("startedAt", row.getLong("startedAt"))
                .put("durationSec", if (answered > 0 && end > answered) ((end - answered) / 1000).toInt() else 0))
        }
        JSONObject().put("items", items).put("next", if (mine.size > PAGE) page.last().getLong("startedAt") else JSONObject.NULL)
    }
    action("contact_can") { c ->
        val me = c.user().uid
        val arr = c.body.optJSONArray("items") ?: JSONArray()
        val out = JSONArray()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val peer = o.optString("peerUid").ifBlank { partyOf(o.optString("ctx"), o.optString("refId"), me).orEmpty() }
            val known = peer.isNotBlank() && peer != me && state.users[peer] != null
            val open = known && !blocked(me, peer)
            out.put(JSONObject().put("ctx", o.optString("ctx")).put("refId", o.optString("refId")).put("peerUid", peer)
                .put("canCall", open).put("canVideo", open).put("canMessage", open).put("blocked", known && blocked(me, peer)))
        }
        JSONObject().put("items", out)
    }
    action("call_report") { c ->
        call(c)
        state.table("reports")[state.newId()] = JSONObject().put("kind", "call").put("id", c.str("callId"))
            .put("reason", c.str("reason")).put("note", c.body.optString("note")).put("by", c.user().uid)
        JSONObject().put("ok", true)
    }
    action("call_block") { c ->
        val me = c.user().uid
        val peer = c.str("peerUid")
        blocks["$me|$peer"] = JSONObject().put("uid", me).put("peer", peer).put("blockedAt", now())
        JSONObject().put("ok", true)
    }
    action("call_unblock") { c -> blocks.remove(c.user().uid + "|" + c.str("peerUid")); JSONObject().put("ok", true) }
    action("call_blocks") { c ->
        val me = c.user().uid
        val items = JSONArray()
        blocks.values.filter { it.getString("uid") == me }.forEach {
            val peer = it.getString("peer")
            items.put(peerOf(peer).put("photoThumb", "").put("blockedAt", it.getLong("blockedAt")))
        }
        JSONObject().put("items", items)
    }

    // ---- chat ----
    fun thread(c: Call, id: String): JSONObject {
        val t = threads[id] ?: throw Err(404, "chat_not_allowed", "No such conversation")
        if (c.user().uid !in t.getJSONArray("uids").let { a -> (0 until a.length()).map { a.getString(it) } }) {
            throw Err(403, "chat_not_allowed", "Not your conversation")
        }
        return t
    }
    fun peerIn(t: JSONObject, me: String): String = t.getJSONArray("uids").let { a -> (0 until a.length()).map { a.getString(it) } }.first { it != me }
    fun canSend(t: JSONObject, me: String) = !t.optBoolean("closed") && !blocked(me, peerIn(t, me))
    fun msgJson(m: JSONObject) = JSONObject(m.toString()).apply {
        remove("photo")
        if (m.optString("photo").isNotBlank() && !m.optBoolean("unsent")) put("photoThumb", m.getString("photo"))
        if (m.optBoolean("unsent")) put("text", "")
    }
    fun page(t: JSONObject, before: Long): JSONObject {
        val all = messages.values.filter { it.getString("threadId") == t.getString("threadId") && it.getLong("at") < before }
            .sortedBy { it.getLong("at") }
        val shown = all.takeLast(PAGE)
        return JSONObject().put("messages", JSONArray(shown.map { msgJson(it) }))
            .put("before", if (all.size > PAGE) shown.first().getLong("at") else JSONObject.NULL)
    }
    fun opened(t: JSONObject, me: String) = page(t, Long.MAX_VALUE).put("threadId", t.getString("threadId"))
        .put("ctx", t.getString("ctx")).put("refId", t.getString("refId")).put("peer", peerOf(peerIn(t, me)))
        .put("canSend", canSend(t, me)).put("blocked", blocked(me, peerIn(t, me)))

    action("chat_open") { c ->
        val me = c.user().uid
        val byId = c.body.optString("threadId")
        if (byId.isNotBlank()) return@action opened(thread(c, byId), me)
        val peer = c.body.optString("peerUid").ifBlank { partyOf(c.str("ctx"), c.str("refId"), me).orEmpty() }.ifBlank {
            // Without a peer, the thread of this context that the caller is already in.
            threads.values.firstOrNull { it.getString("ctx") == c.str("ctx") && it.getString("refId") == c.str("refId") &&
                me in it.getJSONArray("uids").let { a -> (0 until a.length()).map { i -> a.getString(i) } } }
                ?.let { return@action opened(it, me) }
            throw Err(403, "chat_not_allowed", "You can't message here", "এখানে মেসেজ করা যায় না")
        }
        if (peer == me || state.users[peer] == null) throw Err(403, "chat_not_allowed", "You can't message here")
        val key = listOf(c.str("ctx"), c.str("refId"), listOf(me, peer).sorted().joinToString("+")).joinToString("|")
        val t = threads.values.firstOrNull { it.getString("key") == key } ?: JSONObject().put("threadId", state.newId())
            .put("key", key).put("ctx", c.str("ctx")).put("refId", c.str("refId")).put("uids", JSONArray(listOf(me, peer)))
            .also { threads[it.getString("threadId")] = it }
        opened(t, me)
    }
    action("chat_messages") { c ->
        val t = thread(c, c.str("threadId"))
        page(t, c.body.optString("before").toLongOrNull() ?: Long.MAX_VALUE).put("canSend", canSend(t, c.user().uid))
    }
    action("chat_send") { c ->
        val me = c.user().uid
        val t = thread(c, c.str("threadId"))
        if (blocked(me, peerIn(t, me))) throw Err(403, "chat_blocked", "Contact is stopped", "যোগাযোগ বন্ধ")
        if (t.optBoolean("closed")) throw Err(403, "chat_closed", "This conversation is closed")
        val clientId = c.str("clientId")
        // A resend of the same client id answers the message already stored.
        messages.values.firstOrNull { it.getString("threadId") == t.getString("threadId") && it.optString("clientId") == clientId }
            ?.let { return@action JSONObject().put("message", msgJson(it)) }
        val text = c.body.optString("text").trim().take(1000)
        val photo = c.body.optString("photo")
        val loc = c.body.optJSONObject("location")
        if (text.isBlank() && photo.isBlank() && loc == null) throw Err(400, "bad_request", "Empty message")
        val at = maxOf(now(), (messages.values.maxOfOrNull { it.getLong("at") } ?: 0L) + 1)
        val m = JSONObject().put("id", state.newId()).put("threadId", t.getString("threadId")).put("from", me)
            .put("text", text).put("photo", photo).put("at", at).put("clientId", clientId)
        if (loc != null) m.put("location", loc)
        messages[m.getString("id")] = m
        val peer = peerIn(t, me)
        state.notice(peer, "New message", "নতুন মেসেজ", JSONObject().put("type", "chat_message").put("threadId", t.getString("threadId"))
            .put("fromName", peerOf(me).getString("name")))
        JSONObject().put("message", msgJson(m))
    }
    action("chat_read") { c ->
        val me = c.user().uid
        val t = thread(c, c.str("threadId"))
        val upTo = c.body.optLong("upTo")
        messages.values.filter { it.getString("threadId") == t.getString("threadId") && it.getString("from") != me &&
            it.getLong("at") <= upTo && !it.has("readAt") }.onEach { it.put("readAt", now()) }.ifEmpty { null }
            ?.let { state.push(peerIn(t, me), JSONObject().put("type", "chat_read").put("threadId", t.getString("threadId")).put("upTo", upTo)) }
        JSONObject().put("ok", true)
    }
    action("chat_unsend") { c ->
        val m = messages[c.str("messageId")] ?: throw Err(404, "bad_request", "No such message")
        if (m.getString("from") != c.user().uid) throw Err(403, "chat_not_allowed", "Not your message")
        if (now() - m.getLong("at") > 10 * 60_000L) throw Err(403, "chat_unsend_window", "Messages can only be deleted within 10 minutes")
        m.put("unsent", true)
        JSONObject().put("ok", true)
    }
    action("chat_report") { c ->
        val m = messages[c.str("messageId")] ?: throw Err(404, "bad_request", "No such message")
        thread(c, m.getString("threadId"))
        state.table("reports")[state.newId()] = JSONObject().put("kind", "chat").put("id", m.getString("id"))
            .put("reason", c.str("reason")).put("note", c.body.optString("note")).put("by", c.user().uid)
        JSONObject().put("ok", true)
    }
    fun unread(t: JSONObject, me: String) = messages.values.count {
        it.getString("threadId") == t.getString("threadId") && it.getString("from") != me && !it.has("readAt") && !it.optBoolean("unsent")
    }
    action("chat_threads") { c ->
        val me = c.user().uid
        val mine = threads.values.filter { t -> me in t.getJSONArray("uids").let { a -> (0 until a.length()).map { a.getString(it) } } }
            .mapNotNull { t -> messages.values.filter { it.getString("threadId") == t.getString("threadId") }.maxByOrNull { it.getLong("at") }?.let { t to it } }
            .sortedByDescending { it.second.getLong("at") }
        val from = c.body.optString("cursor").toIntOrNull() ?: 0
        val page = mine.drop(from).take(PAGE)
        val items = JSONArray()
        page.forEach { (t, last) ->
            val lastText = when {
                last.optBoolean("unsent") -> ""
                last.optString("text").isNotBlank() -> last.getString("text")
                last.optString("photo").isNotBlank() -> "📷"
                else -> "📍"
            }
            items.put(JSONObject().put("threadId", t.getString("threadId")).put("ctx", t.getString("ctx")).put("refId", t.getString("refId"))
                .put("peer", peerOf(peerIn(t, me))).put("unread", unread(t, me)).put("canSend", canSend(t, me))
                .put("last", JSONObject().put("text", lastText).put("at", last.getLong("at")).put("mine", last.getString("from") == me)))
        }
        JSONObject().put("items", items).put("next", if (mine.size > from + PAGE) (from + PAGE).toString() else JSONObject.NULL)
    }
    action("chat_unread") { c ->
        val me = c.user().uid
        JSONObject().put("total", threads.values.filter { t -> me in t.getJSONArray("uids").let { a -> (0 until a.length()).map { a.getString(it) } } }
            .sumOf { unread(it, me) })
    }

    // ---- push tokens: one phone's token belongs to the account that registered it last ----
    action("device_register") { c ->
        val uid = c.user().uid
        state.table("pushTokens")[c.str("token")] = JSONObject().put("uid", uid).put("at", now())
        JSONObject().put("ok", true)
    }
    action("device_unregister") { c ->
        val uid = c.user().uid
        state.table("pushTokens").remove(c.str("token"))?.takeIf { it.optString("uid") != uid }?.let {
            state.table("pushTokens")[c.str("token")] = it
        }
        JSONObject().put("ok", true)
    }

    // ---- inbox and notification settings ----
    action("inbox") { c ->
        val me = c.user().uid
        val items = JSONArray()
        state.table("inbox").entries.filter { it.value.optString("uid") == me }
            .sortedByDescending { it.value.optLong("createdAt") }
            .forEach { (id, row) -> items.put(JSONObject(row.toString()).put("id", id).apply { remove("uid") }) }
        JSONObject().put("items", items)
    }
    action("inbox_read") { c ->
        val me = c.user().uid
        state.table("inbox").values.filter { it.optString("uid") == me }.forEach { it.put("read", true) }
        JSONObject().put("ok", true)
    }
    fun prefs(uid: String) = state.table("notifyPrefs").getOrPut(uid) {
        JSONObject().put("all", true).put("quiet", true).put("cats", JSONObject())
    }
    action("notify_prefs_get") { c -> JSONObject(prefs(c.user().uid).toString()) }
    action("notify_prefs_set") { c ->
        val p = prefs(c.user().uid)
        if (c.body.has("all")) p.put("all", c.body.getBoolean("all"))
        if (c.body.has("quiet")) p.put("quiet", c.body.getBoolean("quiet"))
        c.body.optJSONObject("cats")?.let { cats -> cats.keys().forEach { k -> p.getJSONObject("cats").put(k, cats.getBoolean(k)) } }
        JSONObject(p.toString())
    }
}
