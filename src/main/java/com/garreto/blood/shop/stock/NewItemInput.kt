/*
 * Keeps one new stock line as the raw text typed for name, unit, cost and price. The numbers are
 * parsed only when read, through ShopStock.readNum, and NaN becomes null. ok allows saving only
 * with a non-blank name, numbers that ShopStock.bad accepts, and a cost when needCost is set.
 * toDraft and toConvert then build outgoing rows with a trimmed name, and of fills the text fields
 * from a sale line's numbers.
 */
package com.garreto.blood.shop.stock

import com.garreto.blood.core.num

/**
 * บรรทัดรายการใหม่ของ "ส่งเข้าสต็อก" (ชื่อ/หน่วย/ทุน/ราคา เป็นข้อความตามที่กรอก)
 */
data class NewItemInput(
    val name: String,
    val unit: String = "",
    val cost: String = "",
    val price: String = "",
) {
    /** ทุน/ราคา ไม่ใช่เลข */
    val bad: Boolean get() = ShopStock.bad(ShopStock.readNum(cost)) || ShopStock.bad(ShopStock.readNum(price))

    /**
     * NaN turns into null, so callers see either a number or nothing.
     */
    val costValue: Double? get() = ShopStock.readNum(cost)?.takeUnless { it.isNaN() }
    val priceValue: Double? get() = ShopStock.readNum(price)?.takeUnless { it.isNaN() }

    /** พอจะกดบันทึกได้ไหม: มีชื่อ ตัวเลขถูก และมี [ต้นทุน] ถ้า [needCost] */
    fun ok(needCost: Boolean) = name.isNotBlank() && !bad && (!needCost || costValue != null)
    /**
     * Unlike toConvert, the unit is passed as typed even when blank.
     */
    fun toDraft() = StockDraft(
        name = name.trim(), unit = unit, cost = costValue, price = priceValue
    )

    /** ร่างแถวสำหรับส่งเข้าสต็อก */
    fun toConvert(saleId: String, idx: Int) = StockConvertLine(
        saleId = saleId,
        idx = idx,
        itemId = null,
        name = name.trim(),
        unit = unit.ifBlank { null },
        unitCost = costValue,
        price = priceValue
    )

    companion object {
        /** ค่าเริ่มจากบรรทัดขาย ([name]/ราคา/ทุน) */
        fun of(name: String, price: Double?, cost: Double? = null, unit: String = "") =
            NewItemInput(
                name, unit,
                cost?.let { num(ShopStock.numStr(it)) } ?: "",
                price?.let { num(ShopStock.numStr(it)) } ?: ""
            )
    }
}
