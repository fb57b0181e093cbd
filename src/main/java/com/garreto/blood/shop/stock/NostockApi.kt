/*
 * Calls the community endpoint for sold items that were not taken out of stock. pending fetches
 * one page, and parsePending turns its JSON into NostockLine rows, each with an optional matched
 * ShopItemLite. A Target holds one decision per line: either an existing item, or a new name with
 * a cost. lineOf turns each Target into a StockConvertLine, which toStock sends through
 * ShopStock.saleToStock and body wraps through ShopStock.convertBody. canShelf, costRequired and
 * needsCost decide what the form must ask for.
 */
package com.garreto.blood.shop.stock

import com.garreto.blood.core.Money
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import com.garreto.blood.shop.sale.ShopItemLite
import org.json.JSONArray
import org.json.JSONObject

/**
 * ของขายแล้วไม่ตัดสต็อก ทั้งฝั่งเปิดดู ([pending]) และส่งเข้าสต็อก ([toStock]) ทีละบรรทัดขาย
 */
object NostockApi {

    /**
     * Every request posts to one path with the action name written into params, so a passed object
     * also gains an action key.
     */
    private suspend fun call(action: String, params: JSONObject = JSONObject()) =
        ServerApi.post("/api/community", params.put("action", action))

    // ── ตัวช่วยอ่าน json ──
    private fun JSONObject?.dbl(k: String): Double? =
        if (this == null || !has(k) || isNull(k)) null else optDouble(k).takeIf { !it.isNaN() }
    /**
     * Entries that are not objects are skipped instead of failing the parse.
     */
    private fun JSONArray?.objs(): List<JSONObject> = if (this == null) emptyList() else
        (0 until length()).mapNotNull { optJSONObject(it) }

    fun parsePending(o: JSONObject): NostockPending {
        // qty and net fall back to 0.0 when missing, and lines whose saleId is blank are dropped
        // after mapping.
        val items = o.optJSONArray("items").objs().map { j ->
            val m = j.optJSONObject("match")
            NostockLine(
                saleId = j.str("saleId"), idx = j.optInt("idx"), name = j.str("name"), qty = j.dbl("qty") ?: 0.0,
                unitPrice = j.dbl("unitPrice"), net = j.dbl("net") ?: 0.0, at = j.optLong("at"),
                staff = j.str("staff"),
                match = m?.str("itemId")?.takeIf { it.isNotBlank() }?.let {
                    // A match is built only when itemId is non-blank, and a perStrip or perBox of
                    // zero or less becomes null.
                    ShopItemLite(
                        id = it, name = m.str("name"), unit = m.str("unit"),
                        qty = m.dbl("qty"), price = m.dbl("price"), cost = m.dbl("cost"),
                        perStrip = m.optInt("perStrip").takeIf { v -> v > 0 },
                        perBox = m.optInt("perBox").takeIf { v -> v > 0 },
                    )
                },
                pack = j.str("pack"), per = j.optInt("per", 1).coerceAtLeast(1)
            )
        }.filter { it.saleId.isNotBlank() }
        // When the server leaves out count or net, they are taken from the kept lines, e.g. nets
        // 10 and 5 give a net of 15.
        return NostockPending(
            items = items, count = o.optInt("count", items.size),
            net = o.dbl("net") ?: items.sumOf { it.net }, more = o.optBoolean("more"),
        )
    }

    /** ของค้างหนึ่งหน้า, [before] ไว้ดูหน้าเก่ากว่า **/
    suspend fun pending(before: Long? = null) = parsePending(
        call("books_nostock_pending", JSONObject().also { if (before != null) it.put("before", before) })
    )

    /** 1 แถว = 1 ตัดสิน (ตีสต๊อกของเดิม/สร้างของใหม่) */
    data class Target(val line: NostockLine, val item: ShopItemLite?, val newName: String, val cost: Double?,
                      val shelf: Boolean = false)
    // ร่างแถวส่งเข้าสต็อก + ต้องกรอกทุนไหม/ของนี้ขึ้นชั้นได้ไหม
    fun canShelf(item: ShopItemLite?) = item?.qty != null
    fun costRequired(item: ShopItemLite?) =
        item == null || item.cost == null
    /**
     * An existing item sends only its id. A new item sends the typed name, or the sale line's name
     * if that is blank, plus the line's unit price. shelf is sent only when the item has a known
     * qty.
     */
    fun lineOf(t: Target) = StockConvertLine(
        saleId = t.line.saleId, idx = t.line.idx,
        itemId = t.item?.id,
        name = if (t.item == null) t.newName.trim().ifBlank { t.line.name } else null,
        unitCost = t.cost, price = if (t.item == null) t.line.unitPrice else null,
        shelf = t.shelf && canShelf(t.item)
    )

    fun body(targets: List<Target>) = ShopStock.convertBody(targets.map { lineOf(it) })

    /** ส่งเข้าสต็อก [เฉพาะแถวที่เลือก] ตอบจำนวนแถวที่ตั้งเป็นรายการ (ถ้าตอบมาว่างก็นับตามแถวที่ส่ง) */
    suspend fun toStock(targets: List<Target>): Int {
        val res = ShopStock.saleToStock(targets.map { lineOf(it) })
        // An empty reply falls back to the number of targets sent, e.g. 3 targets with an empty
        // list returns 3.
        return res.first.size.takeIf { it > 0 } ?: targets.size
    }

    /**
     * ต้องกรอกทุนไหม: ไม่มีของ/ของไม่มีทุน หรือราคาขายของบรรทัดต่างจากราคาของ × per
     */
    fun needsCost(line: NostockLine, item: ShopItemLite?) =
        item == null || item.cost == null ||
            line.unitPrice?.let { p -> item.price?.let { kotlin.math.abs(p - Money.times(it, line.per.toDouble())) > 0.004 } } == true
}
