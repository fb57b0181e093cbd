/*
 * Pairs a fee label with its amount as one invoice fee row.
 */
package com.garreto.blood.invoice

data class InvFee(val label: String, val amount: Double)
