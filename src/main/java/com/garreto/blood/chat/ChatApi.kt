/*
 * Wraps the chat actions of the community endpoint. Each public suspend method builds a JSON body,
 * hands it to `call`, which adds the action name and posts it through ServerApi, and decodes the
 * reply with the internal parse functions. Decoding is lenient: numeric and boolean fields fall
 * back to defaults instead of failing. Messages page backward with a "before" cursor and the inbox
 * pages forward with "next" or "cursor". No state is kept between calls, so methods can be called
 * in any order.
 */
package com.garreto.blood.chat

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cliente de la API de chat (/api/community, acciones chat_*).
 */
object ChatApi {

    /**
     * Used by send through take, so longer text is cut rather than rejected: 1200 characters
     * become the first 1000.
     */
    const val MAX_TEXT = 1000

    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject {
        // put mutates the body and returns it, so the action key overwrites any "action" a caller
        // may have set; the default empty object serves calls such as unread that send nothing
        // else.
        return ServerApi.post("/api/community", body.put("action", action))
    }

    /** Segmento de cursor opaco tal cual lo devolvió el servidor (number, string o ausente). */
    private fun cursorOrNull(o: JSONObject, vararg keys: String): String? {
        // Keys are tried in the given order and the first usable value wins, so "next" takes
        // precedence over "cursor" in threads.
        for (k in keys) {
            if (!o.has(k) || o.isNull(k)) continue
            val v = o.opt(k)?.toString()
            // A numeric cursor such as 42 comes back as "42"; a literal "null" string is rejected
            // like an absent key.
            if (!v.isNullOrBlank() && v != "null") return v
        }
        return null
    }

    // ── Decodificación ───────────────────────────────────────────────────

    internal fun parseMessage(o: JSONObject, threadId: String = ""): ChatMessage {
        // Location is kept only when both lat and lng exist; otherwise the message has no
        // location.
        val loc = o.optJSONObject("location")?.let {
            if (it.has("lat") && it.has("lng")) ChatLocation(it.optDouble("lat"), it.optDouble("lng")) else null
        }
        return ChatMessage(
            id = o.str("id"),
            threadId = o.str("threadId").ifBlank { threadId },
            from = o.str("from"),
            text = o.str("text"),
            photoUrl = o.str("photoUrl"),
            photoThumb = o.str("photoThumb"),
            location = loc,
            at = o.optLong("at"),
            // readAt ausente, nulo o ≤ 0 ⇢ "todavía no leído".
            readAt = if (o.has("readAt") && !o.isNull("readAt")) o.optLong("readAt").takeIf { it > 0 } else null,
            unsent = o.optBoolean("unsent"),
            clientId = o.str("clientId"),
            warn = o.str("warn"),
        )
    }

    /**
     * Accepts a null object, in which case biz is false and the string fields come from orEmpty.
     */
    internal fun parsePeer(o: JSONObject?): ChatPeer = ChatPeer(
        uid = o?.str("uid").orEmpty(),
        name = o?.str("name").orEmpty(),
        photoThumb = o?.str("photoThumb").orEmpty(),
        biz = o?.optBoolean("biz") == true,
        via = o?.str("via").orEmpty(),
    )

    /**
     * A missing "last" object gives empty lastText, lastAt 0 and lastMine false; canSend defaults
     * to true when absent.
     */
    internal fun parseThread(o: JSONObject): ChatThread {
        val last = o.optJSONObject("last")
        return ChatThread(
            threadId = o.str("threadId"), ctx = o.str("ctx"), refId = o.str("refId"),
            peer = parsePeer(o.optJSONObject("peer")),
            lastText = last?.str("text").orEmpty(),
            lastAt = last?.optLong("at") ?: 0L,
            lastMine = last?.optBoolean("mine") ?: false,
            unread = o.optInt("unread"),
            canSend = o.optBoolean("canSend", true),
        )
    }

    internal fun parsePage(o: JSONObject, threadId: String): ChatPage {
        val arr = o.optJSONArray("messages") ?: JSONArray()
        // Entries that are not JSON objects are skipped rather than failing the whole page.
        val list = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { parseMessage(it, threadId) }
        return ChatPage(
            // Ordenados por `at` (orden estable).
            messages = list.sortedBy { it.at },
            before = cursorOrNull(o, "before"),
            canSend = if (o.has("canSend") && !o.isNull("canSend")) o.optBoolean("canSend") else null,
            blocked = o.optBoolean("blocked"),
        )
    }

    /**
     * The same reply object holds the thread data and its first page of messages, and the resolved
     * thread id is passed to the page so every message gets it.
     */
    internal fun parseOpen(o: JSONObject, fallbackThreadId: String = ""): ChatOpen {
        val threadId = o.str("threadId").ifBlank { fallbackThreadId }
        return ChatOpen(
            threadId = threadId,
            peer = parsePeer(o.optJSONObject("peer")),
            canSend = o.optBoolean("canSend", true),
            page = parsePage(o, threadId),
            ctx = o.str("ctx"), refId = o.str("refId"),
        )
    }

    // ── chat_open ────────────────────────────────────────────────────────

    /** Abre el canal de un contexto (ctx + refId), con el peer opcional. */
    suspend fun open(ctx: String, refId: String, peerUid: String?): ChatOpen {
        val o = JSONObject().put("ctx", ctx).put("refId", refId)
        // The peer is sent only when given; otherwise only ctx and refId identify the channel.
        if (!peerUid.isNullOrBlank()) o.put("peerUid", peerUid)
        val r = call("chat_open", o)
        return parseOpen(r)
    }

    /** Reabre un thread ya conocido por id. */
    suspend fun openThread(threadId: String): ChatOpen {
        val r = call("chat_open", JSONObject().put("threadId", threadId))
        // The known id is the fallback when the reply omits threadId; open has no such fallback.
        return parseOpen(r, threadId)
    }

    // ── chat_messages (paginado hacia atrás) ─────────────────────────────

    suspend fun messages(threadId: String, before: String? = null): ChatPage {
        val body = JSONObject().put("threadId", threadId)
        // Without before, the request asks for the first page; later pages pass back the cursor
        // from the previous ChatPage.
        if (!before.isNullOrBlank()) body.put("before", before)
        val r = call("chat_messages", body)
        return parsePage(r, threadId)
    }

    // ── chat_send ────────────────────────────────────────────────────────

    /** Envía un mensaje (texto, foto y ubicación opcionales; el texto se recorta a [MAX_TEXT]). */
    suspend fun send(threadId: String, clientId: String, text: String?, photo: String?, location: ChatLocation?): ChatMessage {
        val body = JSONObject().put("threadId", threadId).put("clientId", clientId)
        // Blank text, photo or null location are left out of the body entirely.
        if (!text.isNullOrBlank()) body.put("text", text.take(MAX_TEXT))
        if (!photo.isNullOrBlank()) body.put("photo", photo)
        if (location != null) body.put("location", JSONObject().put("lat", location.lat).put("lng", location.lng))
        val r = call("chat_send", body)
        // The reply may wrap the message under "message" or be the message itself.
        return parseMessage(r.optJSONObject("message") ?: r, threadId)
    }

    // ── chat_read ────────────────────────────────────────────────────────

    suspend fun read(threadId: String, upTo: Long) {
        call("chat_read", JSONObject().put("threadId", threadId).put("upTo", upTo))
    }

    // ── chat_unsend ──────────────────────────────────────────────────────

    /** Retira el envío de un mensaje. */
    suspend fun unsend(messageId: String) {
        call("chat_unsend", JSONObject().put("messageId", messageId))
    }

    // ── chat_report ──────────────────────────────────────────────────────

    /** Reporta un mensaje; la nota se recorta a 300 caracteres. */
    suspend fun report(messageId: String, reason: String, note: String) {
        val o = JSONObject().put("messageId", messageId).put("reason", reason)
        // The blank check comes before trimming, so a whitespace-only note is never sent.
        if (note.isNotBlank()) o.put("note", note.take(300))
        call("chat_report", o)
    }

    // ── chat_threads (bandeja) + chat_unread (badge) ─────────────────────

    suspend fun threads(cursor: String? = null): Pair<List<ChatThread>, String?> {
        val body = JSONObject()
        if (!cursor.isNullOrBlank()) body.put("cursor", cursor)
        val r = call("chat_threads", body)
        val arr = r.optJSONArray("items") ?: JSONArray()
        val items = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { parseThread(it) }
        // A null cursor means there is no further page.
        return items to cursorOrNull(r, "next", "cursor")
    }

    /**
     * A missing total reads as 0.
     */
    suspend fun unread(): Int = call("chat_unread").optInt("total", 0)
}
