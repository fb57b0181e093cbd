package com.garreto.blood.doctor.packages

/**
 * A package type: how many sessions a package of this type holds, its price,
 * how many days it stays valid, and a refund rule.
 */
data class PkgType(
    val id: String,
    val name: String,
    val sessions: Int,
    val price: Double,
    val validDays: Int,
    val refundRule: String = "",
    val active: Boolean = true,
    /** Number of packages of this type sold. */
    val sold: Int = 0,
)
