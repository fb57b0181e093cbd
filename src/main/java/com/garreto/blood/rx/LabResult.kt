package com.garreto.blood.rx

/**
 * One test row of a lab report.
 */
data class LabResult(
    val test: String,
    val result: String,
    val unit: String,
    val range: String,
    val flag: String,            // non-blank when out of range; shown as a tag
    val group: String = "",
    val code: String = "",       // lab group code
    val key: String = "",        // lab parameter key — with code, the history key
    val low: Double? = null, val high: Double? = null,
    val long: Boolean = false,   // shown full-width: name above the result, not a table row
)
