/*
 * One payment to a supplier, with its amount, method, time and purchaseId.
 */
package com.garreto.blood.shop.stock

data class SupplierPayment(
    val id: String, val supplier: String, val purchaseId: String,
    val at: Long, val day: String, val amount: Double, val method: String,
    val note: String, val byName: String,
)
