package com.garreto.blood.rx

/**
 * One catalogue row — a test with its normal values.
 *
 * range is the display form; low/high are the bounds the result is
 * graded against.
 */
data class LabParam(
    val key: String,
    val name: String,
    val unit: String,
    val low: Double?,
    val high: Double?,
    val range: String,
    val text: String,
    val options: List<String>,
    val long: Boolean,
    // Defaults to whether any bound is present.
    val numeric: Boolean = (low != null || high != null),
    val split: Boolean = false,
    val own: Boolean = false,
    val min: Double? = null,
    val max: Double? = null
)
