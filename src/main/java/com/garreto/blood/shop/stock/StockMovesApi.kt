/*
 * Fetches one stock item's movement history and stock check, turning the server's JSON reply into
 * a StockMovesPage. load posts the request and passes the reply straight to parse. parse uses
 * readDouble and objs so that missing, null or non-object fields become defaults instead of
 * errors. kindText gives each movement kind a bilingual screen label and passes unknown kinds
 * through unchanged.
 */
package com.garreto.blood.shop.stock

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.str
import org.json.JSONArray
import org.json.JSONObject

object StockMovesApi {

    /**
     * Load one item's movements, plus the stock check.
     * [before] is an optional cursor sent to the server; null fetches the first page.
     */
    suspend fun load(itemId: String, before: Long? = null): StockMovesPage {
        // The cursor key is added only when one is given, so a first-page request carries just the
        // action and the item id.
        val req = JSONObject().put("action", "books_moves").put("itemId", itemId).apply {
            if (before != null) put("before", before)
        }
        return parse(ServerApi.post("/api/community", req))
    }

    fun parse(o: JSONObject): StockMovesPage {
        val item = o.optJSONObject("item")?.let { ShopStock.parseItem(it) }
        // Entries that are not JSON objects are skipped, so moves can be shorter than the array;
        // an absent array gives an empty list.
        val moves = objs(o.optJSONArray("moves")).map { m ->
            StockMove(
                id = m.str("id"),
                kind = m.str("kind"),
                delta = readDouble(m, "delta") ?: 0.0,
                before = readDouble(m, "before"),
                after = readDouble(m, "after"),
                reason = m.str("reason"),
                note = m.str("note"),
                deviceId = m.str("deviceId"),
                staff = m.str("staff"),
                at = m.optLong("at"),
                createdAt = m.optLong("createdAt"),
            )
        }
        val more = o.optBoolean("more")
        // An absent check, or a check without ok, counts as passing; only an explicit false marks
        // the page as failing.
        val ok = o.optJSONObject("check")?.optBoolean("ok", true) ?: true
        return StockMovesPage(item = item, moves = moves, more = more, ok = ok)
    }

    // A present, non-null, non-NaN number, else null.
    private fun readDouble(o: JSONObject, key: String): Double? {
        if (!o.has(key) || o.isNull(key)) return null
        // optDouble yields NaN for a value that cannot be read as a number, and the next line
        // turns that into null.
        val v = o.optDouble(key)
        return if (v.isNaN()) null else v
    }

    private fun objs(a: JSONArray?): List<JSONObject> = buildList {
        if (a == null) return@buildList
        for (i in 0 until a.length()) a.optJSONObject(i)?.let { add(it) }
    }

    /** What a movement kind reads as on screen. */
    fun kindText(k: String): String = when (k) {
        "opening" -> tr("Opening stock", "শুরুর স্টক")
        "purchase" -> tr("Bought", "কেনা")
        "sale" -> tr("Sold", "বিক্রি")
        "shelf" -> tr("Sold without stock — from the shelf", "স্টক ছাড়া বিক্রি — তাক থেকে")
        "count" -> tr("Counted", "গোনা")
        "return" -> tr("Returned", "ফেরত")
        "transfer_out" -> LotText.kindOut()
        "transfer_in" -> LotText.kindIn()
        "writeoff" -> tr("Written off", "নষ্ট/বাদ")
        "purchase_undo" -> tr("Purchase deleted", "কেনা মোছা")
        "sale_undo" -> tr("Sale cancelled", "বিক্রি বাতিল")
        "delete" -> tr("Product deleted", "পণ্য মোছা")
        else -> k
    }
}
