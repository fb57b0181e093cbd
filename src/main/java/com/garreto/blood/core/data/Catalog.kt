package com.garreto.blood.core.data

import android.content.Context
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.net.ServerApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONObject

/**
 * Labels for catalog codes, stored server-side as bilingual lists.
 * Cached on disk for instant cold start; refreshed at most every 12h unless forced.
 */
object Catalog {
    /** One curated catalog entry, bilingual. */
    data class Item(val code: String, val en: String, val bn: String, val hidden: Boolean) {
        val label get() = if (isBangla()) bn else en
    }

    /**
     * Replaced as a whole and never mutated, so readers on any thread see either the previous
     * catalog or the fresh one.
     */
    @Volatile private var lists: JSONObject? = null
    private const val PREFS = "catalog"
    /**
     * 12 h = 12 × 60 × 60 × 1000 = 43,200,000 ms.
     */
    private const val MAX_AGE_MS = 12 * 60 * 60 * 1000L

    /** Restore the last-good catalog from disk. */
    fun init(context: Context) {
        // Skipping the disk read keeps an already refreshed in-memory catalog from being
        // overwritten by an older stored copy.
        if (lists != null) return
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("lists", null) ?: return
        lists = try {
            JSONObject(raw)
        } catch (e: Throwable) {
            // Cancellation must propagate; anything else just means an unreadable cache.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
    }

    /** Code → display label (EN or BN per current language), or null if not a curated code. Sync. */
    fun label(kind: String, code: String): String? {
        val kindObj = lists?.optJSONObject(kind) ?: return null
        val keys = kindObj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Sub-kinds are searched in key order and the first one holding the code wins, hidden
            // entries included.
            val item = raw(kind, key)?.firstOrNull { it.code == code } ?: continue
            return item.label.ifBlank { null }
        }
        return null
    }

    /** The raw entries for one sub-kind, or null when the catalog has none for it. */
    private fun raw(kind: String, type: String): List<Item>? {
        val arr = lists?.optJSONObject(kind)?.optJSONArray(type) ?: return null
        // Non-object elements and entries with a blank code are dropped.
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { o ->
            Item(o.optString("code"), o.optString("en"), o.optString("bn"), o.optBoolean("hidden"))
        }.filter { it.code.isNotBlank() }
    }

    /** Non-hidden codes in order; null when there is no catalog entry or nothing visible. */
    fun visible(kind: String, type: String = "all"): List<String>? {
        val out = raw(kind, type)?.filter { !it.hidden }?.map { it.code } ?: return null
        // An empty visible list is reported as null, the same as having no catalog entry.
        return out.ifEmpty { null }
    }

    /** Fetch if the cache is stale, or always when [force] is set. */
    suspend fun refresh(context: Context, force: Boolean = false) {
        init(context)
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing timestamp reads as 0, so a stored catalog without one is always refetched.
        if (!force && lists != null &&
            System.currentTimeMillis() - prefs.getLong("at", 0L) < MAX_AGE_MS) return
        val resp = ServerApi.post("/api/community", JSONObject().put("action", "catalog_get"))
        // A response without "lists" keeps the current cache and timestamp, so the next call tries
        // again.
        val fresh = resp.optJSONObject("lists") ?: return
        // Memory is updated first; apply() writes to disk asynchronously.
        lists = fresh
        prefs.edit().putString("lists", fresh.toString()).putLong("at", System.currentTimeMillis()).apply()
    }

}
