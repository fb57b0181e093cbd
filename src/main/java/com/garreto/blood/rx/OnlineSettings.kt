package com.garreto.blood.rx

/** An owner's online/delivery offer. */
data class OnlineSettings(
    val enabled: Boolean,
    val radiusKm: Int,
    val fee: String,
    val note: String
)
