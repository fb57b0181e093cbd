/*
 * On the stub server (stubs/server, a stand-in for the app's backend): no-stock sales waiting for stock, copying a price list from another shop, and offline review (shop/stock's NostockApi, ShopCopyNet, ShopStock).
 * Reads table "sales" (PharmacyActions.kt's counter sales; a line counts as waiting while its mode is "nostock" and it has no
 * convertedAt) and "shopItems" (Shop.kt), into which books_items_copy copies another of the owner's pharmacies' products.
 * Table "stockReview" {id, shopId, itemId, name, wanted, had, short, deviceId, at} holds offline short-stock flags;
 * an offline sale beyond the shelf writes them (Counter.kt), books_items answers them as "review", offline_review_done removes one.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject

private const val NOSTOCK_PAGE = 50

internal fun StubServer.shopNostock() {
    val items = state.table("shopItems")
    val sales = state.table("sales")
    val rxs = state.table("rx")

    // Waiting lines newest first, a page of whole sales older than "before"; count and net cover all waiting lines.
    action("books_nostock_pending") { c ->
        val shopId = shopOf(c)
        val shelf = items.values.filter { it.optString("shopId") == shopId }
        fun match(l: JSONObject) = (shelf.firstOrNull { l.optString("itemId").isNotBlank() && it.optString("id") == l.optString("itemId") }
            ?: shelf.firstOrNull { it.optString("name").equals(l.optString("name").trim(), true) })?.let {
            JSONObject().put("itemId", it.getString("id")).put("name", it.optString("name")).put("unit", it.optString("unit"))
                .put("qty", it.opt("qty") ?: JSONObject.NULL).put("price", it.opt("price") ?: JSONObject.NULL)
                .put("cost", it.opt("cost") ?: JSONObject.NULL).put("perStrip", it.optInt("perStrip")).put("perBox", it.optInt("perBox"))
        }
        val waiting = sales.values.filter { it.optString("shopId") == shopId }.sortedByDescending { it.optLong("createdAt") }.map { s ->
            s to objs(s.optJSONArray("lines")).withIndex().filter { (_, l) -> l.optString("mode") == "nostock" && l.optLong("convertedAt") <= 0 }
        }.filter { it.second.isNotEmpty() }
        val before = c.body.optLong("before", Long.MAX_VALUE)
        val older = waiting.filter { it.first.optLong("createdAt") < before }
        val page = mutableListOf<JSONObject>()
        var n = 0
        for ((s, lines) in older) {
            if (page.size >= NOSTOCK_PAGE) break
            n++
            // A prescription sale's lines are named from the prescription.
            val meds = rxs.values.firstOrNull { s.optString("rxCode").isNotBlank() && it.optString("code") == s.optString("rxCode") }?.optJSONArray("medicines")
            lines.forEach { (i, l) ->
                val price = num(l, "unitPrice")
                page += JSONObject().put("saleId", s.getString("id")).put("idx", i)
                    .put("name", l.optString("name").ifBlank { meds?.optJSONObject(l.optInt("i"))?.optString("name").orEmpty() })
                    .put("qty", l.optDouble("qty", 0.0)).put("unitPrice", price ?: JSONObject.NULL)
                    .put("net", l.optDouble("net", (price ?: 0.0) * l.optDouble("qty", 0.0))).put("at", s.optLong("createdAt"))
                    .put("staff", s.optString("staff")).put("match", match(l) ?: JSONObject.NULL)
                    .put("pack", l.optString("pack")).put("per", l.optInt("per", 1))
            }
        }
        val all = waiting.flatMap { it.second }.map { it.value }
        JSONObject().put("items", JSONArray(page)).put("count", all.size).put("more", n < older.size)
            .put("net", all.sumOf { l -> l.optDouble("net", (num(l, "unitPrice") ?: 0.0) * l.optDouble("qty", 0.0)) })
    }

    // Another of the caller's pharmacies' products into this empty one: names, units and prices; stock starts at zero.
    action("books_items_copy") { c ->
        val shopId = shopOf(c)
        val from = state.table("pharmacies")[c.str("fromShopId")]
            ?.takeIf { it.optString("ownerUid") == c.user().uid && it.getString("id") != shopId }
            ?: throw Err(404, "not_found", "No such shop of yours", "আপনার এমন দোকান নেই")
        if (items.values.any { it.optString("shopId") == shopId }) {
            throw Err(409, "shop_not_empty", "This shop already has products", "এই দোকানে আগেই পণ্য আছে")
        }
        val copied = items.values.filter { it.optString("shopId") == from.getString("id") }.map { src ->
            val id = state.newId()
            JSONObject().put("id", id).put("shopId", shopId).put("qty", 0.0).put("expiry", JSONObject.NULL).put("inStock", true)
                .put("rev", 1).put("updatedAt", System.currentTimeMillis()).also { n ->
                    for (k in listOf("name", "generic", "form", "unit", "perStrip", "perBox", "cost", "price", "disc", "lowAt", "code")) {
                        if (src.has(k)) n.put(k, src.get(k))
                    }
                }
        }
        copied.forEach { items[it.getString("id")] = it }
        JSONObject().put("copied", copied.size)
    }

    // A short-stock flag the owner has looked at leaves the review list.
    action("offline_review_done") { c ->
        val shopId = shopOf(c)
        val review = state.table("stockReview")
        review[c.str("id")]?.takeIf { it.optString("shopId") == shopId }?.let { review.remove(it.getString("id")) }
        JSONObject().put("ok", true)
    }
}
