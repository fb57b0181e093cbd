package com.garreto.blood.notify

import com.garreto.blood.core.net.ServerApi
import org.json.JSONObject

/**
 * Notification preference toggles: a global switch, per-category switches and quiet mode.
 */
object NotifyPrefsApi {

    private fun parse(o: JSONObject): NotifyPrefs {
        // A response without a "cats" object yields an empty category map instead of failing.
        val c = o.optJSONObject("cats") ?: JSONObject()
        // Only categories present in the response are included; missing values default to enabled.
        return NotifyPrefs.of(
            all = o.optBoolean("all", true),
            cats = NotifyCats.SETTABLE
                .filter { c.has(it) }
                .associateWith { catKey -> c.optBoolean(catKey, true) },
            quiet = o.optBoolean("quiet", true),
        )
    }

    /** Fetches the current notification prefs. */
    suspend fun get(): NotifyPrefs {
        val body = JSONObject().put("action", "notify_prefs_get")
        val r = ServerApi.post("/api/community", body)
        return parse(r)
    }

    /** Set prefs. Pass [cats] as a map of catKey→enabled for the categories to change. */
    suspend fun set(
        all: Boolean? = null,
        cats: Map<String, Boolean> = emptyMap(),
        quiet: Boolean? = null,
    ): NotifyPrefs {
        val body = JSONObject().put("action", "notify_prefs_set")
        if (all != null) body.put("all", all) // null = absent
        if (quiet != null) body.put("quiet", quiet) // null = absent
        // An empty map omits the "cats" key entirely, so calling set() with no arguments sends
        // only the action.
        if (cats.isNotEmpty()) {
            val cm = JSONObject()
            cats.forEach { (k, v) -> cm.put(k, v) }
            body.put("cats", cm)
        }
        val r = ServerApi.post("/api/community", body)
        // The returned prefs come from the server's reply, not from the values passed in.
        return parse(r)
    }
}
