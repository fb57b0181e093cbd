/*
 * Holds one invoice's summary figures and flags as an immutable record, with void status derived
 * from the status text.
 */
package com.garreto.blood.invoice

data class InvoiceCheck(
    val bizName: String,
    val kind: String,
    val no: String,
    val issuedAt: Long,
    val total: Double,
    val paid: Double,
    val due: Double,
    val status: String,
    val lineCount: Int? = null,
    val demo: Boolean = false,
    val voidedAt: Long = 0,
    val sanctioned: Boolean = false,
    val refunded: Double = 0.0,
    val credited: Double = 0.0,
) {
    /**
     * Matches only the exact lowercase string "void".
     */
    val isVoid: Boolean get() = status == "void"
}
