package com.garreto.blood.doctor

/** Home-visit fees: one row per service, plus the night and travel charges. */
data class HomeFees(
    /** One row per service. */
    val services: List<HomeFeeRow>,
    /** The night-visit surcharge, or null when it has not been set. */
    val night: Double?,
    /** The travel charge, or null when it has not been set. */
    val travel: Double?,
)
