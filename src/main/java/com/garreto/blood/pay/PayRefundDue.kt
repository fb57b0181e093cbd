/*
 * Describes a refund due with its reason; left defaults to the whole amount.
 */
package com.garreto.blood.pay

data class PayRefundDue(val at: Long, val why: String, val amount: Double = 0.0,
                        val left: Double = amount)
