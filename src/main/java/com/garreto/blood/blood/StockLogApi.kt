package com.garreto.blood.blood

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.listings.ListingExtras
import org.json.JSONArray
import org.json.JSONObject

/** HTTP wrapper for the stock update log; maps the server's JSON to [StockLogPage]. */
object StockLogApi {
    /** Fetches one page of the log, optionally only entries before the given cursor. */
    suspend fun page(ownerId: String, before: Long?): StockLogPage {
        val body = JSONObject()
            .put("action", "bloodbank_stock_log")
            .put("id", ownerId)
            .apply {
                // When before is null the key is left out entirely, so the request carries no
                // cursor.
                if (before != null) put("before", before)
            }
        val root = ServerApi.post("/api/community", body)
        return parse(root)
    }

    /** Only groups from ListingExtras.GROUPS with a non-blank value are kept in changes. */
    fun parse(o: JSONObject): StockLogPage {
        val arr = o.optJSONArray("items") ?: JSONArray()
        val items = buildList {
            for (i in 0 until arr.length()) {
                // Entries that are not JSON objects are skipped, not treated as errors.
                val item = arr.optJSONObject(i) ?: continue
                add(item)
            }
        }.map { item ->
            val c: JSONObject? = item.optJSONObject("changes")
            // Missing at reads as 0 and missing refresh as false. The isNull checks stop a JSON
            // null from becoming the text "null".
            StockSave(
                at = item.optLong("at"),
                refresh = item.optBoolean("refresh"),
                changes = c?.let { ch ->
                    ListingExtras.GROUPS.mapNotNull { g ->
                        if (!ch.isNull(g) && ch.optString(g).isNotBlank()) g to ch.optString(g) else null
                    }.toMap()
                } ?: emptyMap(),
                by = item.optString("by"),
                byName = if (item.isNull("byName")) "" else item.optString("byName"),
            )
        }
        // This is null when next is absent or JSON null.
        val next = if (o.has("next") && !o.isNull("next")) o.optLong("next") else null
        return StockLogPage(items, next)
    }
}
