package com.garreto.blood.work.menus

/** When a menu may show. */
data class MenuWhen(
    val owner: Boolean? = null,
    val ticks: List<String> = emptyList(),
    val features: List<String> = emptyList(),
    val status: List<String> = emptyList(),
    val flags: List<String> = emptyList(),
    val device: Boolean? = null,
)
