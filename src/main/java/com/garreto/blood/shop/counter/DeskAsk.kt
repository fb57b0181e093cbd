package com.garreto.blood.shop.counter

/** 稳定 / stable */
data class DeskAsk(
    val pct: Int? = null,
    val tick: String? = null,
    val canKeep: Boolean = false,
    val reason: String = "",
)
