package com.garreto.blood.lab

// One row of the rate card; "hidden" rows stay in the list but can be toggled off.

data class PriceRow(
    val id: Long,
    val code: String?,
    val name: String,
    val price: String,
    val tat: String,
    val on: Boolean,
    val hidden: Boolean = false,
)
