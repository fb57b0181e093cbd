package com.garreto.blood.rx

/** A guided sequence step. */
data class RxStep(
    val kind: String,
    val at: Long,
    val name: String,
    val mode: String,
    val count: Int,
    val ahead: Boolean,
    val reason: String = "",
    val note: String = ""
)
