package com.garreto.blood.labstock

/**
 * A null payment log and an empty one are different values and compare unequal.
 */
data class SupplierBook(
    val items: List<LabSupplier>,
    val unlisted: List<LabSupplier>,
    /** Supplier payment log. Optional. */
    val payments: List<SupplierPay>? = null
)
