/*
 * On the stub server (stubs/server, a stand-in for the app's backend): one item's stock movements, deleting a purchase, and booking no-stock sales into stock (shop/stock's StockMovesApi, ShopStock).
 *
 * Reads table "stockMoves" (Shop.kt's moveStock writes it) for books_moves; books_purchase_delete takes
 * a row out of "purchases" and its units off "shopItems" as a "purchase_undo" move; books_sale_to_stock
 * books a "nostock" line of pharmacy's "sales" against a product of "shopItems" (made when named new):
 * the line gets {itemId, unitCost, cost, profit, convertedAt}, and a line that went from the shelf takes
 * its units off as a "shelf" move.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs

private const val MOVES_PAGE = 30

internal fun StubServer.shopMoves() {
    val items = state.table("shopItems")

    // Newest first (a later write first on a tie). `before` is the oldest createdAt the client shows:
    // rows of that moment come again and the client drops those it has.
    action("books_moves") { c ->
        val it = shopItem(c.str("itemId"), shopOf(c))
        val all = state.table("stockMoves").values.filter { m -> m.optString("itemId") == it.getString("id") }
            .reversed().sortedByDescending { m -> m.optLong("createdAt") }
        val before = if (c.body.has("before")) c.body.optLong("before") else Long.MAX_VALUE
        val page = all.filter { m -> m.optLong("createdAt") <= before }
        // The check: every move added up gives the shelf's count (an uncounted item has none).
        val ok = abs(all.sumOf { m -> m.optDouble("delta", 0.0) } - (num(it, "qty") ?: 0.0)) < 1e-6
        JSONObject().put("item", shownItem(it)).put("moves", JSONArray(page.take(MOVES_PAGE)))
            .put("more", page.size > MOVES_PAGE).put("check", JSONObject().put("ok", ok))
    }

    action("books_purchase_delete") { c ->
        val shopId = shopOf(c)
        val purchases = state.table("purchases")
        val p = purchases[c.str("id")]?.takeIf { it.optString("shopId") == shopId }
            ?: throw Err(404, "not_found", "No such purchase", "এমন কেনা নেই")
        // Each line's units come back off the shelf; a product deleted since has none to give.
        for (l in objs(p.optJSONArray("lines"))) {
            val it = items[l.optString("itemId")]?.takeIf { i -> i.optString("shopId") == shopId } ?: continue
            moveStock(it, "purchase_undo", -l.optDouble("qty", 0.0) * l.optInt("per", 1), c, note = p.optString("supplier"))
        }
        purchases.remove(p.getString("id"))
        JSONObject().put("ok", true)
    }

    action("books_sale_to_stock") { c ->
        val shopId = shopOf(c)
        val sales = state.table("sales")
        val sent = objs(c.body.optJSONArray("lines"))
        if (sent.isEmpty()) throw Err(400, "bad_request", "Choose at least one line", "অন্তত একটি লাইন বাছুন")
        // Every line is checked before anything is booked: a sale line still waiting, a product or a
        // new name, and a buying price (sent, else the product's own).
        val plan = sent.map { e ->
            val line = sales[e.optString("saleId")]?.takeIf { it.optString("shopId") == shopId }
                ?.optJSONArray("lines")?.optJSONObject(e.optInt("idx"))
                ?.takeIf { it.optString("mode") == "nostock" && it.optLong("convertedAt") <= 0 }
                ?: throw Err(409, "not_pending", "This sale line is no longer waiting for stock", "এই বিক্রির লাইন আর স্টকের অপেক্ষায় নেই")
            val it = if (e.has("itemId")) shopItem(e.optString("itemId"), shopId) else null
            if (it == null && e.optString("name").isBlank()) throw Err(400, "bad_request", "Missing name", "নাম দেওয়া নেই")
            val unitCost = num(e, "unitCost") ?: it?.let { i -> num(i, "cost") }
                ?: throw Err(400, "cost_required", "Write the buying price", "কেনা দাম লিখুন")
            Triple(e, line, it) to unitCost
        }
        val created = JSONArray()
        val now = System.currentTimeMillis()
        val done = plan.map { (p, unitCost) ->
            val (e, line, found) = p
            val name = e.optString("name").trim()
            // A new name is made once, even when several lines name it.
            val it = found ?: items.values.firstOrNull { i -> i.optString("shopId") == shopId && i.optString("name").equals(name, true) }
                ?: JSONObject().put("id", state.newId()).put("shopId", shopId).put("name", name).put("unit", e.optString("unit"))
                    .put("price", e.opt("price") ?: JSONObject.NULL).put("qty", JSONObject.NULL).put("inStock", true).put("rev", 0)
                    .also { n -> items[n.getString("id")] = n; created.put(n.getString("id")) }
            if (it.isNull("cost")) it.put("cost", unitCost).put("rev", it.optInt("rev") + 1).put("updatedAt", now)
            val units = line.optDouble("qty", 0.0) * line.optInt("per", 1).coerceAtLeast(1)
            // As a counter sale, the shelf gives what it has and no more.
            if (e.optBoolean("shelf") && !it.isNull("qty")) moveStock(it, "shelf", -units.coerceAtMost(it.optDouble("qty").coerceAtLeast(0.0)), c)
            val cost = unitCost * units
            val profit = line.optDouble("net", line.optDouble("unitPrice", 0.0) * line.optDouble("qty", 0.0)) - cost
            line.put("itemId", it.getString("id")).put("unitCost", unitCost).put("cost", cost).put("profit", profit).put("convertedAt", now)
            JSONObject().put("saleId", e.optString("saleId")).put("idx", e.optInt("idx")).put("itemId", it.getString("id"))
                .put("name", it.optString("name")).put("unitCost", unitCost).put("cost", cost).put("profit", profit)
        }
        JSONObject().put("items", JSONArray(done)).put("created", created)
    }
}
