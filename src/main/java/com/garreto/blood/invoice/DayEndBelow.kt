package com.garreto.blood.invoice

/**
 * দিন শেষ — আইটেমের দামের নিচে বিক্রি (invoice_day_summary-র belowPrice)।
 */
data class DayEndBelow(
    val id: String,
    val no: String,
    val name: String,
    val qty: Double,
    val price: Double,         // বিক্রি হয়েছিল কত
    val itemPrice: Double,     // আইটেমের কথিত দাম
)
