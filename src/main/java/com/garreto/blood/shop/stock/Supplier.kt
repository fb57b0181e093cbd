package com.garreto.blood.shop.stock

/** One supplier; [key] is the id, or the lowercased name when the id is blank. */
data class Supplier(
    val id: String, val name: String, val phone: String = "", val address: String = "",
    val note: String = "", val purchases: Int = 0, val bought: Double = 0.0,
    val lastAt: Long? = null, val money: SupplierMoney? = null,
) { val key: String get() = id.ifBlank { "name:${name.lowercase()}" } }
