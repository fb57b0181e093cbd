/*
 * On the stub server (stubs/server, a stand-in for the app's backend): stock lots and expiry, write-offs and other adjustments, and transfers between an owner's shops (shop/stock's StockLots, ShopStock.adjust).
 *
 * Written here: table "lots" {id, shopId, itemId, expiry, batch, qty, createdAt} (books_purchase_add
 * makes one a line) and "transfers" {id, fromShop, toShop, fromItem, toItem, name, qty, at,
 * createdAt}. Every change of a shelf count goes through Shop.kt's moveStock.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlin.math.abs

private fun lotMonth(l: JSONObject): String? = if (l.isNull("expiry")) null else l.optString("expiry").trim().ifBlank { null }

// Days from today (Dhaka) to the last day of a "YYYY-MM" month: below zero once that month is past; null for no month.
internal fun expDays(month: String?): Long? = runCatching {
    ChronoUnit.DAYS.between(LocalDate.now(ZoneId.of("Asia/Dhaka")), YearMonth.parse(month).atEndOfMonth())
}.getOrNull()

// What is left of each lot of an item: a sale takes the lot that expires first, so the shelf's count fills the latest lots first.
internal fun StubServer.lotsLeft(it: JSONObject): List<Pair<JSONObject, Double>> {
    var rest = (num(it, "qty") ?: 0.0).coerceAtLeast(0.0)
    return state.table("lots").values.filter { l -> l.optString("itemId") == it.getString("id") }
        .sortedByDescending { l -> lotMonth(l) ?: "9999" }
        .map { l -> l to minOf(l.optDouble("qty", 0.0), rest).also { q -> rest -= q } }
}

// Keeps each lot at what is left of it, before the shelf grows or a lot is taken from.
internal fun StubServer.settleLots(it: JSONObject) = lotsLeft(it).onEach { (l, q) -> l.put("qty", q) }

// [units] of an item arrive as one lot of [from]'s month and batch.
internal fun StubServer.addLot(it: JSONObject, units: Double, from: JSONObject) {
    settleLots(it)
    val id = state.newId()
    state.table("lots")[id] = JSONObject().put("id", id).put("shopId", it.optString("shopId")).put("itemId", it.getString("id"))
        .put("expiry", lotMonth(from) ?: JSONObject.NULL).put("batch", from.optString("batch")).put("qty", units)
        .put("createdAt", System.currentTimeMillis())
}

// The item as ShopStock.parseItem reads it, with the lots that still hold stock.
internal fun StubServer.lottedItem(it: JSONObject): JSONObject = shownItem(it).put("lots", JSONArray(lotsLeft(it).filter { p -> p.second > 0 }.map { (l, q) ->
    val d = expDays(lotMonth(l))
    JSONObject().put("id", l.getString("id")).put("expiry", lotMonth(l) ?: JSONObject.NULL).put("batch", l.optString("batch"))
        .put("qty", q).put("expired", d != null && d < 0).put("expDays", d ?: JSONObject.NULL)
}))

internal fun StubServer.shopLots() {
    val items = state.table("shopItems")
    val lots = state.table("lots")
    val transfers = state.table("transfers")
    val shops = state.table("pharmacies")
    fun units(c: Call, it: JSONObject) = c.body.optDouble("qty", Double.NaN) * packPer(it, c.body.optString("pack"))
    fun badQty(): Nothing = throw Err(400, "bad_qty", "Enter a quantity", "পরিমাণ দিন")

    // Lots with stock whose month ends within 60 days, the expired ones first.
    action("books_expiry") { c ->
        val shopId = shopOf(c)
        val rows = items.values.filter { it.optString("shopId") == shopId }.flatMap { it ->
            lotsLeft(it).mapNotNull { (l, q) ->
                val d = expDays(lotMonth(l))?.takeIf { x -> q > 0 && x <= 60 } ?: return@mapNotNull null
                JSONObject().put("lotId", l.getString("id")).put("itemId", it.getString("id")).put("name", it.optString("name"))
                    .put("unit", it.optString("unit")).put("perStrip", it.optInt("perStrip")).put("perBox", it.optInt("perBox"))
                    .put("expiry", lotMonth(l)).put("batch", l.optString("batch")).put("qty", q).put("expired", d < 0)
                    .put("expDays", d).put("value", num(it, "cost")?.let { k -> k * q } ?: JSONObject.NULL)
            }
        }
        JSONObject().put("items", JSONArray(rows.sortedBy { it.getLong("expDays") }))
    }

    action("books_lot_save") { c ->
        val it = shopItem(c.str("itemId"), shopOf(c))
        val lot = lots[c.str("lotId")]?.takeIf { l -> l.optString("itemId") == it.getString("id") }
            ?: throw Err(404, "not_found", "No such lot", "এমন লট নেই")
        val month = lotMonth(c.body)
        if (month != null && expDays(month) == null) throw Err(400, "bad_expiry", "Enter the month as YYYY-MM", "মাস YYYY-MM আকারে দিন")
        lot.put("expiry", month ?: JSONObject.NULL)
        JSONObject().put("item", lottedItem(it))
    }

    // A count sets the shelf, a restock adds to it, a write-off takes off it (from one lot when named).
    action("books_adjust") { c ->
        val it = shopItem(c.str("itemId"), shopOf(c))
        val kind = c.str("kind")
        val n = units(c, it)
        if (n.isNaN() || n < 0 || (kind != "count" && n == 0.0)) badQty()
        val had = num(it, "qty")
        val left = settleLots(it)
        when (kind) {
            "count" -> {
                // A count made against a shelf that moved since is sent back with the shelf's count.
                if (c.body.has("seen") && abs(c.body.optDouble("seen") - (had ?: 0.0)) > 1e-9) {
                    throw Err(409, "stock_changed", "The stock changed in the meantime", "এর মধ্যে স্টক বদলেছে", JSONObject().put("qty", had ?: 0.0))
                }
                moveStock(it, "count", n - (had ?: 0.0), c)
            }
            "restock" -> moveStock(it, "restock", n, c)
            "writeoff" -> {
                val reason = c.body.optString("reason")
                if (reason !in listOf("expired", "damaged", "lost", "supplier", "other")) throw Err(400, "bad_reason", "Choose a reason", "কারণ বাছুন")
                if (had == null || had <= 0) throw Err(409, "count_first", "Count and correct the stock first", "আগে গুনে স্টক ঠিক করুন")
                val lot = c.body.optString("lotId").takeIf { id -> id.isNotBlank() }?.let { id ->
                    left.firstOrNull { l -> l.first.getString("id") == id } ?: throw Err(404, "not_found", "No such lot", "এমন লট নেই")
                }
                val out = minOf(n, lot?.second ?: had)
                lot?.first?.put("qty", lot.second - out)
                moveStock(it, "writeoff", -out, c, reason, c.body.optString("note"))
            }
            else -> throw Err(400, "bad_request", "Unknown kind of change", "অজানা ধরনের বদল")
        }
        JSONObject().put("item", lottedItem(it))
    }

    fun otherShops(c: Call, shopId: String) = shops.values.filter { it.optString("ownerUid") == c.user().uid && it.getString("id") != shopId }

    action("books_transfers") { c ->
        val shopId = shopOf(c)
        val rows = transfers.values.filter { it.optString("fromShop") == shopId || it.optString("toShop") == shopId }
            .sortedByDescending { it.optLong("at") }.take(50).map { t ->
                val out = t.optString("fromShop") == shopId
                JSONObject().put("id", t.getString("id")).put("dir", if (out) "out" else "in")
                    .put("otherName", shops[t.optString(if (out) "toShop" else "fromShop")]?.optString("name").orEmpty())
                    .put("itemId", t.optString(if (out) "fromItem" else "toItem")).put("name", t.optString("name"))
                    .put("qty", t.optDouble("qty")).put("at", t.optLong("at"))
            }
        JSONObject().put("items", JSONArray(rows))
            .put("shops", JSONArray(otherShops(c, shopId).map { JSONObject().put("id", it.getString("id")).put("name", it.optString("name")) }))
    }

    // Units go to the same-named product of another of the owner's shops (made there when missing), with their lots' months.
    action("books_transfer") { c ->
        val shopId = shopOf(c)
        val it = shopItem(c.str("itemId"), shopId)
        val to = otherShops(c, shopId).firstOrNull { p -> p.getString("id") == c.str("toShopId") }
            ?: throw Err(404, "no_shop", "Choose another of your shops", "আপনার অন্য একটি দোকান বাছুন")
        val n = units(c, it)
        if (n.isNaN() || n <= 0) badQty()
        if (n > (num(it, "qty") ?: 0.0) + 1e-9) throw Err(409, "not_enough", "Not that much in stock", "স্টকে এত নেই")
        val toId = to.getString("id")
        val there = items.values.firstOrNull { d -> d.optString("shopId") == toId && d.optString("name").trim().equals(it.optString("name").trim(), true) }
            ?: JSONObject().put("id", state.newId()).put("shopId", toId).put("qty", JSONObject.NULL).put("rev", 0).also { d ->
                for (k in listOf("name", "generic", "form", "unit", "perStrip", "perBox", "cost", "price", "code")) if (it.has(k)) d.put(k, it.get(k))
                items[d.getString("id")] = d
            }
        val before = settleLots(it).associate { (l, q) -> l.getString("id") to q }
        settleLots(there)
        moveStock(it, "transfer_out", -n, c, note = to.optString("name"))
        moveStock(there, "transfer_in", n, c, note = shops[shopId]?.optString("name").orEmpty())
        there.put("inStock", true)
        for ((l, q) in lotsLeft(it)) {
            val moved = before.getValue(l.getString("id")) - q
            l.put("qty", q)
            if (moved > 1e-9) addLot(there, moved, l)
        }
        val id = state.newId()
        val now = System.currentTimeMillis()
        transfers[id] = JSONObject().put("id", id).put("fromShop", shopId).put("toShop", toId).put("fromItem", it.getString("id"))
            .put("toItem", there.getString("id")).put("name", it.optString("name")).put("qty", n).put("at", now).put("createdAt", now)
        JSONObject().put("id", id)
    }
}
