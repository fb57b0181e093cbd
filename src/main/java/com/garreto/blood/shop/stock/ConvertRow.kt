package com.garreto.blood.shop.stock

import com.garreto.blood.shop.sale.ShopItemLite

/** A stockless line being resolved in the convert step. */
data class ConvertRow(
    val line: NostockLine,
    val item: ShopItemLite?,        // null = no matching item chosen
    val newName: String,
    val cost: String,
    val picking: Boolean = false,   // item picker open
    val shelf: Boolean = false,     // stocked on the shelf
)
