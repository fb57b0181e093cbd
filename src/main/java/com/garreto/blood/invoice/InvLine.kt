/*
 * Immutable record of one invoice line, with value-based equality and copying.
 */
package com.garreto.blood.invoice

/**
 * Callers may omit code and net, which default to empty and null.
 */
data class InvLine(
    val name: String,
    val qty: Double,
    val unit: String,
    val price: Double,
    val disc: Double,
    val amount: Double,
    val code: String = "",
    val net: Double? = null
)
