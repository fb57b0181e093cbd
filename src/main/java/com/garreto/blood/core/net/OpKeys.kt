package com.garreto.blood.core.net

import org.json.JSONObject
import java.util.UUID

/**
 * Idempotency keys: each call carries an `opKey`, so the server can tell a repeat of one act from
 * a new act. A key the caller set itself is left alone. Otherwise one act (the same path and body)
 * keeps its key through every try until a call with it succeeds; after that the same body is a new
 * act and gets a new key.
 */
object OpKeys {
    const val FIELD = "opKey"

    /** Acts whose key is not done yet, oldest first; bounded so failed reads don't pile up. */
    private const val MAX_PENDING = 200
    private val pending = LinkedHashMap<String, String>()

    /** Puts the act's key into [body]; returns it, or null when the caller gave its own key. */
    fun attach(path: String, body: JSONObject): String? {
        // A key already in the body is kept; it is ours to finish when one of our acts holds it.
        if (body.has(FIELD)) return body.optString(FIELD).takeIf { synchronized(pending) { it in pending.values } }
        // The language is added later and may differ between tries; it does not make a new act.
        val act = path + " " + JSONObject(body.toString()).apply { remove("lang") }
        val key = synchronized(pending) {
            pending.getOrPut(act) { UUID.randomUUID().toString() }.also {
                if (pending.size > MAX_PENDING) pending.remove(pending.keys.first())
            }
        }
        body.put(FIELD, key)
        return key
    }

    /** The call with [key] succeeded: the act is done and the key leaves [body]. */
    fun done(body: JSONObject, key: String?) {
        key ?: return
        synchronized(pending) { pending.values.remove(key) }
        if (body.optString(FIELD) == key) body.remove(FIELD)
    }
}
