/*
 * On the stub server (stubs/server, a stand-in for the app's backend): a pharmacy's suppliers, their accounts and payments, and purchase returns (shop/stock's ShopSuppliers).
 *
 * Kept here: table "suppliers" {id, shopId, name, phone, address, note, createdAt}, "supplierPays" {id, shopId,
 * supplier, amount, method, note, at, day, byName, opKey, createdAt} and "purchaseReturns" {id, shopId, purchaseId,
 * supplier, at, day, amount, note, byName, returnLoss, lines [{lineIdx, itemId, name, qty, pack, per, base, cost}],
 * opKey, createdAt}. A supplier's account is the "purchases" (Shop.kt) under its name, less what was paid at purchase,
 * the payments and the returns' credit; a return takes its units off the shelf and deleting it puts them back.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

internal fun StubServer.shopSuppliers() {
    val suppliers = state.table("suppliers")
    val pays = state.table("supplierPays")
    val returns = state.table("purchaseReturns")
    val purchases = state.table("purchases")
    fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Dhaka") }.format(Date())
    fun by(c: Call) = c.user().profile.optString("name").ifBlank { c.user().email }
    fun mine(t: Map<String, JSONObject>, shopId: String) = t.values.filter { it.optString("shopId") == shopId }
    fun of(t: Map<String, JSONObject>, shopId: String, name: String) = mine(t, shopId).filter { it.optString("supplier").trim().equals(name.trim(), true) }
    fun amt(o: JSONObject, k: String) = num(o, k) ?: 0.0
    fun row(t: Map<String, JSONObject>, id: String, shopId: String, en: String, bn: String) =
        t[id]?.takeIf { it.optString("shopId") == shopId } ?: throw Err(404, "not_found", en, bn)
    val ok = { JSONObject().put("ok", true) }

    // Bought less paid (at purchase and since) less the returns' credit: a due when positive, an advance when not.
    fun money(shopId: String, name: String): JSONObject {
        val bought = of(purchases, shopId, name).sumOf { amt(it, "total") }
        val paid = of(purchases, shopId, name).sumOf { amt(it, "paid") } + of(pays, shopId, name).sumOf { amt(it, "amount") }
        val returned = of(returns, shopId, name).sumOf { amt(it, "amount") }
        val balance = bought - paid - returned
        return JSONObject().put("bought", bought).put("paid", paid).put("returned", returned)
            .put("due", max(0.0, balance)).put("advance", max(0.0, -balance)).put("balance", balance)
    }

    fun shown(s: JSONObject, shopId: String): JSONObject {
        val ps = of(purchases, shopId, s.optString("name"))
        val o = JSONObject(s.toString()).put("purchases", ps.size).put("lastAt", ps.maxOfOrNull { it.optLong("at") } ?: JSONObject.NULL)
        money(shopId, s.optString("name")).let { m -> m.keys().forEach { o.put(it, m.get(it)) } }
        return o
    }

    // What of a bill's line can still go back, in units: bought less returned, and no more than the shelf holds.
    fun returnable(p: JSONObject, idx: Int): Double {
        val l = p.getJSONArray("lines").getJSONObject(idx)
        val back = returns.values.filter { it.optString("purchaseId") == p.getString("id") }
            .flatMap { objs(it.optJSONArray("lines")) }.filter { it.optInt("lineIdx") == idx }.sumOf { amt(it, "base") }
        val shelf = state.table("shopItems")[l.optString("itemId")]?.let { num(it, "qty") } ?: 0.0
        return max(0.0, min(l.optDouble("qty") * l.optInt("per", 1).coerceAtLeast(1) - back, shelf))
    }

    // A saved supplier is sent by id, one without an id by its name.
    fun nameOf(c: Call, shopId: String) = if (c.body.optString("supplierId").isBlank()) c.str("supplier")
        else row(suppliers, c.str("supplierId"), shopId, "This supplier is no longer there", "এই সাপ্লায়ার আর নেই").optString("name")

    action("books_suppliers") { c ->
        val shopId = shopOf(c)
        val listed = mine(suppliers, shopId).sortedBy { it.optString("name").lowercase() }
        val names = listed.map { it.optString("name").trim().lowercase() }.toSet()
        // Names bought from or paid that are not on the list, while money with them is still open.
        val unlisted = (mine(purchases, shopId) + mine(pays, shopId)).map { it.optString("supplier").trim() }
            .filter { it.isNotBlank() && it.lowercase() !in names }.distinctBy { it.lowercase() }
            .map { shown(JSONObject().put("name", it), shopId) }.filter { abs(it.optDouble("balance")) > 0.004 }
        JSONObject().put("items", JSONArray(listed.map { shown(it, shopId) })).put("unlisted", JSONArray(unlisted))
    }

    action("books_supplier_save") { c ->
        val shopId = shopOf(c)
        val name = c.str("name")
        val id = c.body.optString("id")
        if (mine(suppliers, shopId).any { it.optString("name").equals(name, true) && it.optString("id") != id }) {
            throw Err(409, "exists", "$name is already in your list", "$name আগেই তালিকায় আছে")
        }
        val s = if (id.isNotBlank()) row(suppliers, id, shopId, "This supplier is no longer there", "এই সাপ্লায়ার আর নেই")
            else JSONObject().put("id", state.newId()).put("shopId", shopId).put("createdAt", System.currentTimeMillis())
        listOf("phone", "address", "note").forEach { s.put(it, c.body.optString(it).trim()) }
        suppliers[s.getString("id")] = s.put("name", name)
        JSONObject().put("supplier", shown(s, shopId))
    }

    // The purchases stay; the name shows among the unlisted while money with it is open.
    action("books_supplier_delete") { c ->
        suppliers.remove(row(suppliers, c.str("id"), shopOf(c), "This supplier is no longer there", "এই সাপ্লায়ার আর নেই").getString("id"))
        ok()
    }

    action("books_supplier_account") { c ->
        val shopId = shopOf(c)
        val name = nameOf(c, shopId)
        // Payments to the account settle the oldest bills first.
        var pool = of(pays, shopId, name).sumOf { amt(it, "amount") }
        val bills = of(purchases, shopId, name).sortedBy { it.optLong("at") }.map { p ->
            val rs = returns.values.filter { it.optString("purchaseId") == p.getString("id") }
            val credited = rs.sumOf { amt(it, "amount") }
            val atPurchase = amt(p, "paid")
            val take = min(pool, max(0.0, amt(p, "total") - atPurchase - credited)).also { pool -= it }
            val lines = objs(p.optJSONArray("lines")).mapIndexed { i, l -> JSONObject(l.toString()).put("returnable", returnable(p, i)) }
            JSONObject(p.toString()).put("lines", JSONArray(lines)).put("paidAtPurchase", atPurchase).put("paid", atPurchase + take)
                .put("credited", credited).put("returned", rs.flatMap { objs(it.optJSONArray("lines")) }.sumOf { amt(it, "cost") })
                .put("due", max(0.0, amt(p, "total") - atPurchase - take - credited))
        }
        JSONObject().put("supplier", name).put("account", money(shopId, name)).put("purchases", JSONArray(bills.reversed()))
            .put("payments", JSONArray(of(pays, shopId, name).sortedByDescending { it.optLong("at") }))
            .put("returns", JSONArray(of(returns, shopId, name).sortedByDescending { it.optLong("at") }))
    }

    action("books_supplier_pay") { c ->
        val shopId = shopOf(c)
        val opKey = c.body.optString("opKey")
        // A retried save with the same key is booked once.
        mine(pays, shopId).firstOrNull { opKey.isNotBlank() && it.optString("opKey") == opKey }?.let { return@action JSONObject().put("payment", it) }
        val name = nameOf(c, shopId)
        val amount = num(c.body, "amount") ?: 0.0
        if (amount <= 0) throw Err(400, "bad_amount", "Write the amount", "টাকার পরিমাণ লিখুন")
        val id = state.newId()
        val now = System.currentTimeMillis()
        pays[id] = JSONObject().put("id", id).put("shopId", shopId).put("supplier", name).put("amount", amount)
            .put("method", c.body.optString("method").ifBlank { "cash" }).put("note", c.body.optString("note"))
            .put("at", now).put("day", c.body.optString("at").ifBlank { today() }).put("byName", by(c)).put("opKey", opKey).put("createdAt", now)
        JSONObject().put("payment", pays[id])
    }

    action("books_supplier_pay_delete") { c ->
        pays.remove(row(pays, c.str("id"), shopOf(c), "This payment is no longer there", "এই টাকা দেওয়া আর নেই").getString("id"))
        ok()
    }

    action("books_purchase_return") { c ->
        val shopId = shopOf(c)
        val opKey = c.body.optString("opKey")
        mine(returns, shopId).firstOrNull { opKey.isNotBlank() && it.optString("opKey") == opKey }?.let { return@action JSONObject().put("return", it) }
        val p = row(purchases, c.str("purchaseId"), shopId, "This purchase is no longer there", "এই কেনা আর নেই")
        val bill = objs(p.optJSONArray("lines"))
        val sent = objs(c.body.optJSONArray("lines"))
        if (sent.isEmpty()) throw Err(400, "bad_request", "Choose what goes back", "কী ফেরত যাবে বেছে নিন")
        // Every line is checked before any stock moves; qty is in the line's pack, or loose units without one.
        val lines = sent.map { r ->
            val idx = r.optInt("idx", -1)
            val l = bill.getOrNull(idx) ?: throw Err(400, "bad_line", "This line is not on the bill", "এই লাইন বিলে নেই")
            val item = shopItem(l.optString("itemId"), shopId)
            val qty = r.optDouble("qty")
            if (qty.isNaN() || qty <= 0) throw Err(400, "bad_qty", "Enter a quantity", "পরিমাণ দিন")
            val bought = l.optInt("per", 1).coerceAtLeast(1)
            val pack = r.optString("pack")
            val per = if (pack == l.optString("pack")) bought else packPer(item, pack)
            val base = qty * per
            if (base > returnable(p, idx) + 1e-6) {
                throw Err(409, "too_much", "${l.optString("name")}: more than can go back", "${l.optString("name")}: যতটা ফেরত দেওয়া যায় তার চেয়ে বেশি")
            }
            JSONObject().put("lineIdx", idx).put("itemId", item.getString("id")).put("name", l.optString("name")).put("qty", qty)
                .put("pack", pack).put("per", per).put("base", base).put("cost", num(l, "unitCost")?.let { it / bought * base } ?: JSONObject.NULL)
        }
        val cost = lines.mapNotNull { num(it, "cost") }
        // Without a credit from the supplier the goods go back at their cost.
        val amount = num(c.body, "amount") ?: cost.sum()
        val supplier = p.optString("supplier")
        lines.forEach { moveStock(shopItem(it.getString("itemId"), shopId), "return", -it.getDouble("base"), c, note = supplier) }
        val id = state.newId()
        val now = System.currentTimeMillis()
        returns[id] = JSONObject().put("id", id).put("shopId", shopId).put("purchaseId", p.getString("id")).put("supplier", supplier)
            .put("at", now).put("day", today()).put("amount", amount).put("note", c.body.optString("note")).put("byName", by(c))
            .put("returnLoss", if (cost.isEmpty()) JSONObject.NULL else cost.sum() - amount).put("lines", JSONArray(lines))
            .put("opKey", opKey).put("createdAt", now)
        JSONObject().put("return", returns[id])
    }

    // The goods go back onto the shelf where the product is still kept, and the credit leaves the account.
    action("books_purchase_return_delete") { c ->
        val shopId = shopOf(c)
        val r = row(returns, c.str("id"), shopId, "This return is no longer there", "এই ফেরত আর নেই")
        objs(r.optJSONArray("lines")).forEach { l ->
            state.table("shopItems")[l.optString("itemId")]?.takeIf { it.optString("shopId") == shopId }
                ?.let { moveStock(it, "return", amt(l, "base"), c, reason = "undo", note = r.optString("supplier")) }
        }
        returns.remove(r.getString("id"))
        ok()
    }
}
