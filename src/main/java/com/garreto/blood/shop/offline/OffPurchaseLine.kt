package com.garreto.blood.shop.offline

/**
 * บรรทัดรับเข้า
 */
data class OffPurchaseLine(
    val itemId: String?,
    val name: String,
    val qty: Double,
    /** ทุน/หน่วย — อาจเป็น null */
    val cost: Double?,
    /** ราคาขาย */
    val price: Double? = null,
    val expiry: String = "",
    val pack: String = "",
)
