package com.garreto.blood.shop.offline

/** One appointment of a chamber day as the phone keeps it; a walk-in made offline is [local]. */
data class OffAppt(
    val id: String,
    val date: String,
    val chamberKey: String,
    val name: String,
    val serial: Int?,
    val status: String,
    val start: String? = null,
    val checkedIn: Boolean = false,
    val local: Boolean = false,
    val feeNo: String = "",
    val advance: Double = 0.0,
    val marked: Boolean = false,
    val pending: Boolean = false,
)
