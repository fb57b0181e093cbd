package com.garreto.blood.shop.stock

/** A supplier's money totals. */
data class SupplierMoney(val bought: Double, val paid: Double, val returned: Double, val due: Double, val advance: Double, val balance: Double)
