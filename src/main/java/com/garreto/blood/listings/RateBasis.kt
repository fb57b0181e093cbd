package com.garreto.blood.listings

/**
 * One context line shown with a rating, with its icon. [lastDay] is the
 * expiry moment in millis; null means the basis never expires.
 */
data class RateBasis(
    val line: String?,
    val icon: Int,
    val lastDay: Long? = null
)
