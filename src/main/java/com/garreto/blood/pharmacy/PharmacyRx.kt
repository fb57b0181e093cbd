/*
 * Value holder for stock counts, missing item names, nullable price figures and a below-minimum
 * flag.
 */
package com.garreto.blood.pharmacy

data class PharmacyRx(
    val keepsStock: Boolean,
    val have: Int, val total: Int,
    val missing: List<String>,
    val priced: Int, val payable: Int?, val mrp: Int?,
    val discount: Int?, val belowMin: Boolean
)
