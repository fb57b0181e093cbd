package com.garreto.blood.rx

/** The staff member who collected a sample, and when, if known. */
data class LabCollectorRef(
    val staffId: String,
    val name: String,
    val collectedAt: Long?,
)
