package com.garreto.blood.doctor

/**
 * A home visit's payment settings; mode is kept as given.
 */
data class HomePay(
    val mode: String,
    /** The advance, or null when it has not been set. */
    val advance: Double?,
    /** The refund window, in hours. */
    val refundHours: Int,
    /** True once the payment numbers are ready. */
    val numbersReady: Boolean,
)
