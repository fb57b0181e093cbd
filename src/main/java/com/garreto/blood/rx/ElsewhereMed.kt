package com.garreto.blood.rx

import com.garreto.blood.pharmacy.FindDrug

/**
 * A medicine entry with an optional matching [drug], [qty] and [unit].
 */
data class ElsewhereMed(
    val i: Int,
    val name: String,
    val q: String,
    val drug: FindDrug?,
    val qty: Int?,
    val unit: String?,
)
