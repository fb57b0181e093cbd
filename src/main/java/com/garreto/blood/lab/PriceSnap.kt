/*
 * Holds a priced selection: its items, the unmatched names, a subtotal, an optional discount and
 * an estimate.
 */
package com.garreto.blood.lab

data class PriceSnap(
    val items: List<SnapItem>,
    val missing: List<String>,
    val subtotal: Int,
    val discountPct: Int?,
    val estimate: Int,
)
