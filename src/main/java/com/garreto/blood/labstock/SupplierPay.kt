/*
 * Holds one supplier payment with amount and method; purchaseId and by may be null.
 */
package com.garreto.blood.labstock

data class SupplierPay(
    val id: String, val supplier: String, val purchaseId: String?,
    val at: Long, val amount: Double, val method: String, val note: String, val by: String?
)
