/*
 * Holds one shop item's sale and stock figures, and turns a quantity into words by passing it to
 * stockWords along with the item's unit and strip and box sizes.
 */
package com.garreto.blood.shop.sale

import com.garreto.blood.shop.stock.stockWords

/**
 * qty and price have no default and must be passed, though either may be null; disc is the only
 * numeric field that defaults to zero instead of null.
 */
data class ShopItemLite(
    val id: String, val name: String, val unit: String,
    val qty: Double?, val price: Double?, val disc: Double = 0.0,
    val cost: Double? = null,              // ทุน/หน่วย
    val generic: String = "",             // ชื่อสามัญยา
    val expDays: Long? = null,            // เหลืออีกกี่วันหมดอายุ (null=ไม่มีวันหมดอายุ/ไม่ทราบ)
    val code: String? = null,             // รหัสสินค้า
    val perStrip: Int? = null,            // เม็ดยา/แผง
    val perBox: Int? = null,              // แผง/กล่อง
    val expiredQty: Double? = null,       // จำนวน "หมดอายุแล้ว" ในล็อต
    val okQty: Double? = null,            // จำนวนที่ "ยังไม่หมดอายุ"
) {
    // แปลงจำนวนเป็นคำตามหน่วย แผง และกล่อง
    fun words(d: Double?) = stockWords(d, unit, perStrip, perBox)
}
