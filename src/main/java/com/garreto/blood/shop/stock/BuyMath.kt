package com.garreto.blood.shop.stock

import com.garreto.blood.core.num
import com.garreto.blood.pharmacy.PharmacyBooks

/** Pure helpers over the buy-stock draft lines. */
object BuyMath {
    /**
     * Add an item (or a custom name-only line, [item] = null) to the buy draft.
     * Adds ONE row per distinct item; when the item is already present the list
     * is returned unchanged. A custom name-only line dedups by its normalised name.
     */
    fun add(lines: List<BuyLine>, item: StockItem?, name: String): List<BuyLine> {
        // Already present (by item id, or by normalised name for custom lines): leave the list as is.
        if (!(item != null && lines.any { it.itemId == item.id })) if (!(item == null && lines.any { l -> l.itemId == null && ShopStock.key(l.name) == ShopStock.key(name) })) run {
            val per = item?.perStrip
            val perB = item?.perBox
            // Custom lines are keyed "n:" plus the normalised name, which is also the key used to
            // find duplicates.
            return lines.plus(BuyLine(key = item?.id ?: ("n:" + ShopStock.key(name)), itemId = item?.id, name = item?.name ?: name.trim(), unit = item?.unit ?: "", cost = item?.cost?.let { num(ShopStock.numStr(it)) } ?: "", perStrip = per, perBox = perB, baseCost = item?.cost))
        }
        return lines
    }

    /** True when any line has an unreadable quantity or cost. */
    fun bad(lines: List<BuyLine>): Boolean =
        lines.any { l -> ShopStock.bad(ShopStock.readNum(l.qty)) || ShopStock.bad(ShopStock.readNum(l.cost)) }

    /** Switch a line's pack (base / strip / box). Holds the base per-unit cost and
     *  re-derives the SHOWN cost as cost-per-pack, rounded to 4dp; expiry/batch are left intact. */
    fun withPack(l: BuyLine, pack: String): BuyLine {
        val next = l.copy(pack = pack)
        // Without a base cost (custom lines), only the pack changes and the typed cost stays as it
        // is.
        val bc = l.baseCost ?: return next
        val per = next.per
        // Round to 4 decimal places, e.g. base cost 0.33333 with 10 per pack gives 3.33333, shown
        // as 3.3333.
        return next.copy(cost = num(ShopStock.numStr(Math.round(bc * per * 10000) / 10000.0)))
    }

    /**
     * Barcode scan into the active buy draft. A new unique item appends with qty 1, an
     * existing item bumps its quantity by +1. The bumped line is NOT moved to the top:
     * the scanned item keeps its stable slot.
     */
    fun scanned(lines: List<BuyLine>, item: StockItem): List<BuyLine> {
        val i = lines.indexOfFirst { it.itemId == item.id }
        // add() puts in exactly one row for this id, so only that row gets qty 1.
        if (i < 0) return add(lines, item, item.name).map { l -> if (l.itemId == item.id) l.copy(qty = num("1")) else l }
        // An unreadable or NaN quantity counts as 0, so the first bump makes it 1.
        val n = (ShopStock.readNum(lines[i].qty)?.takeUnless { it.isNaN() } ?: 0.0) + 1.0
        return lines.toMutableList().also { it[i] = it[i].copy(qty = num(ShopStock.numStr(n))) }
    }

    /** Build the PurchaseLineIn list from ready lines (qty>0, unitCost = parsed cost or null). */
    fun ready(lines: List<BuyLine>): List<PurchaseLineIn> = lines.mapNotNull { l ->
        val q = ShopStock.readNum(l.qty)
        // Missing, NaN, zero or negative quantities drop the line, so it never reaches the payable
        // total.
        if (q == null || q.isNaN() || q <= 0.0) return@mapNotNull null
        PurchaseLineIn(
            itemId = l.itemId,
            name = l.name,
            qty = q,
            unitCost = ShopStock.readNum(l.cost)?.takeUnless { it.isNaN() },
            expiry = l.expiry,
            pack = l.pack,
            batch = l.batch.trim(),
        )
    }

    /** Receiving / payable total: qty × unit cost over the ready lines, rounded to 2dp. */
    fun total(lines: List<BuyLine>): Double =
        PharmacyBooks.r2(ready(lines).sumOf { p -> p.unitCost?.let { p.qty * it } ?: 0.0 })
}
