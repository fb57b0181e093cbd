package com.garreto.blood.pharmacy

/** One shop in the directory, optionally with what it has for one specific "dhundho" query. */
data class FindShop(
    val id: String,
    val name: String,
    val phone: String,
    val address: String,
    val openNow: Boolean,
    val open24: Boolean,
    val km: Double?,
    val haveQty: Int? = null,
    val haveUnit: String? = null,
    val full: Boolean = false,
)
