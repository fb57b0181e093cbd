package com.garreto.blood.shop.sale

import com.garreto.blood.core.Money
import com.garreto.blood.core.net.ShopSel
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.str
import com.garreto.blood.shop.counter.Desk
import com.garreto.blood.shop.stock.perOf
import com.garreto.blood.work.MyWork
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs

/**
 * Pause & resume a draft sale — a parked cart written to a JSON map and rebuilt from it, with its
 * lines re-stamped against the current storefront.
 */
object SaleDraft {

    /**
     * optDouble gives NaN for a missing or non-numeric value; both read back as absent.
     */
    private fun dbl(obj: JSONObject, key: String): Double? {
        if (!obj.has(key) || obj.isNull(key)) return null
        val v = obj.optDouble(key)
        return if (v.isNaN()) null else v
    }

    /** Puts [v], or JSON null when it is absent, so the key is always written. */
    private fun put(obj: JSONObject, key: String, v: Any?): JSONObject = obj.put(key, v ?: JSONObject.NULL)

    /** Loose draft map ⇄ [ShopItemLite] — absent values are written as JSON null. */
    private fun itemJson(it: ShopItemLite): JSONObject {
        val obj = JSONObject().put("id", it.id).put("name", it.name).put("unit", it.unit)
        put(obj, "qty", it.qty)
        put(obj, "price", it.price)
        obj.put("disc", it.disc)
        put(obj, "cost", it.cost)
        obj.put("generic", it.generic)
        put(obj, "expDays", it.expDays)
        put(obj, "code", it.code)
        put(obj, "perStrip", it.perStrip)
        put(obj, "perBox", it.perBox)
        put(obj, "expiredQty", it.expiredQty)
        put(obj, "okQty", it.okQty)
        return obj
    }

    private fun itemOf(obj: JSONObject): ShopItemLite {
        fun s(key: String): String = str(obj, key)
        return ShopItemLite(
            id = s("id"), name = s("name"), unit = s("unit"),
            qty = dbl(obj, "qty"), price = dbl(obj, "price"), disc = dbl(obj, "disc") ?: 0.0,
            cost = dbl(obj, "cost"), generic = s("generic"),
            expDays = if (obj.isNull("expDays")) null else obj.optLong("expDays"),
            code = s("code").ifBlank { null },
            perStrip = obj.optInt("perStrip").takeIf { it > 0 },
            perBox = obj.optInt("perBox").takeIf { it > 0 },
            expiredQty = dbl(obj, "expiredQty"), okQty = dbl(obj, "okQty"),
        )
    }

    /** A parked cart's lines + bill context — what round-trips through the draft map. */
    data class Cart(
        val lines: List<PosLine>, val billType: String = "pct", val billV: String = "",
        val name: String = "", val phone: String = "", val method: String = "cash",
        val given: String = "", val ref: String = "",
    )

    /** The active business — the desk device's business, else the selected pharmacy shop, else the
     *  work summary's pharmacy; empty when none is known. */
    fun shop(): String = Desk.device.value?.bizId ?: ShopSel.of("pharmacy")
        ?: MyWork.summary.value.pharmacy?.id ?: ""

    /** The cart as a JSON map; null when the cart has no lines. */
    fun json(c: Cart): JSONObject? {
        // An empty cart gives null, so there is nothing to park.
        if (c.lines.isEmpty()) return null
        val items = JSONArray()
        // A line without an item is written as JSON null and reads back with no item.
        for (l in c.lines) items.put(JSONObject().put("item", l.item?.let(::itemJson) ?: JSONObject.NULL)
            .put("name", l.name).put("qty", l.qty).put("price", l.price).put("disc", l.disc)
            .put("mode", l.mode).put("pack", l.pack).put("expiredOk", l.expiredOk)
            .put("priceChanged", l.priceChanged).put("batch", l.batch))
        return JSONObject().put("lines", items).put("billType", c.billType).put("billV", c.billV)
            .put("name", c.name).put("phone", c.phone).put("method", c.method)
            .put("given", c.given).put("ref", c.ref)
    }

    /** Rebuild a cart from a parked/recalled map — entries that are not objects are skipped; null
     *  when no line survives. Lines saved without a mode get "stock". */
    fun cart(obj: JSONObject?): Cart? {
        if (obj == null) return null
        val arr = obj.optJSONArray("lines") ?: return null
        val lines = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { l ->
            PosLine(
                item = l.optJSONObject("item")?.let(::itemOf),
                name = str(l, "name"), qty = str(l, "qty"), price = str(l, "price"),
                disc = str(l, "disc"), mode = str(l, "mode").ifBlank { "stock" },
                null,
                pack = str(l, "pack"),
                expiredOk = l.optBoolean("expiredOk"), priceChanged = l.optBoolean("priceChanged"),
                batch = str(l, "batch").ifBlank { null },
            )
        }
        if (lines.isEmpty()) return null
        return Cart(lines, str(obj, "billType").ifBlank { "pct" }, str(obj, "billV"),
            str(obj, "name"), str(obj, "phone"), str(obj, "method").ifBlank { "cash" },
            str(obj, "given"), str(obj, "ref"))
    }

    /**
     * Prices match within half a cent (0.004 apart is the same, 0.01 is not); two nulls match, but
     * one null never matches a number.
     */
    private fun same(a: Double?, b: Double?): Boolean =
        if (a == null || b == null) a == b else abs(a - b) < 0.005

    /** The item's price for the given pack (unit price × units per pack, rounded to 2 places);
     *  null when the item has no price. */
    private fun packPrice(it: ShopItemLite, mode: String): Double? {
        // With no pack size known the pack is one unit, so the unit price is used as is.
        val per = perOf(mode, it.unit, it.perStrip, it.perBox) ?: 1
        return it.price?.let { per * it }?.let(Money::r2)
    }

    /** The item's discount for the given pack, capped at the pack price; 0 without a price. */
    private fun packDisc(it: ShopItemLite, mode: String): Double {
        val packes = packPrice(it, mode) ?: return 0.0
        if (it.disc <= 0.0) return 0.0
        val per = perOf(mode, it.unit, it.perStrip, it.perBox) ?: 1
        // Example: disc 0.5 per unit, 10 units per pack → 5.0, but never more than the pack price.
        return Money.r2(it.disc * per).coerceAtMost(packes)
    }

    /** Re-stamp a parked/recalled cart's lines against the shop's current storefront items: price
     *  and row discount each move to the new value when the line still shows the old one, otherwise
     *  the line is flagged priceChanged; lines whose item is absent from the storefront keep their
     *  fields untouched. */
    fun fresh(lines: List<PosLine>, items: List<ShopItemLite>): List<PosLine> =
        lines.map { l ->
            val old = l.item
            // A line with no item, or whose item is gone from the storefront, is returned
            // unchanged, old item included.
            val now = old?.let { o -> items.firstOrNull { it.id == o.id } } ?: return@map l
            var line = l.copy(item = now)
            val priceAt = packPrice(old, l.pack)
            val priceNow = packPrice(now, l.pack)
            // A line still showing the old pack price takes the new one; a different price was
            // typed at the counter, so it is kept and the line is flagged instead of overwritten.
            if (!same(priceAt, priceNow)) line = if (same(CounterSale.read(l.price), priceAt))
                line.copy(price = CounterSale.field(priceNow)) else line.copy(priceChanged = true)
            val discAt = packDisc(old, l.pack)
            val discNow = packDisc(now, l.pack)
            if (!same(discAt, discNow)) {
                // A discount field that reads as nothing counts as 0, so an empty field matches an
                // old zero discount.
                line = if (same(CounterSale.read(l.disc) ?: 0.0, discAt))
                    // A new zero discount leaves the field empty rather than writing 0.
                    line.copy(disc = if (discNow > 0.0) CounterSale.field(discNow) else "")
                else line.copy(priceChanged = true)
            }
            line
        }

    fun priceChanged(): String = tr(
        "Price changed — check it", "দাম বদলেছে — দেখে নিন")
}
