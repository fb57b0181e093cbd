package com.garreto.blood.pay

/** A recorded payment-number change; carries only the method and the last 4
 *  digits of the old and new numbers, never a full number. */
data class PayMethodChange(
    val method: String, val change: String,
    val oldLast4: String, val newLast4: String, val at: Long,
)
