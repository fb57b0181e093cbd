package com.garreto.blood.doctor

/** One service in a fee list: its code, its name, its fee and whether it is offered. */
data class HomeFeeRow(
    val service: String,
    val name: String,
    /** The fee, or null when it has not been set. */
    val fee: Double?,
    /** True when this service is offered. */
    val offered: Boolean,
)
