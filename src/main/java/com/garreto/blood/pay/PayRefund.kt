/*
 * Holds one refund's transaction id, amount, two timestamps, received sum and channel.
 */
package com.garreto.blood.pay

data class PayRefund(val trxId: String, val amount: Double, val at: Long, val ackAt: Long,
                     val received: Double = 0.0,
                     val via: String = "")
