/*
 * Groups NostockLine items with a count, a net total and a more flag.
 */
package com.garreto.blood.shop.stock

data class NostockPending(
    val items: List<NostockLine>,
    val count: Int,
    val net: Double,
    val more: Boolean = false,
)
