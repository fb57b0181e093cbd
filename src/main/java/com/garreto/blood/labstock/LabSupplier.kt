package com.garreto.blood.labstock

/**
 * A supplier with its purchase totals: purchases, the running bought/paid/due, and any advance.
 * [lastAt] may be null. [listed] is true when the supplier has an id.
 */
data class LabSupplier(
    val id: String,
    val name: String,
    val phone: String = "",
    val address: String = "",
    val note: String = "",
    val purchases: Int = 0,
    val bought: Double = 0.0,
    val paid: Double = 0.0,
    val due: Double = 0.0,
    val advance: Double = 0.0,
    val lastAt: Long? = null,
) {
    /**
     * Only emptiness is checked, so a whitespace-only id still counts as listed; an empty id means
     * unlisted.
     */
    val listed: Boolean get() = id.isNotEmpty()
}
