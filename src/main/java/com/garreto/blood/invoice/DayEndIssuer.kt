/*
 * Holds one issuer's day-end receipt and void counts alongside total and received amounts.
 */
package com.garreto.blood.invoice

data class DayEndIssuer(val uid: String, val name: String, val receipts: Int, val total: Double, val received: Double, val voids: Int)
