/*
 * Holds one lab result's entry-row state: the result, flags, options, optional base bounds with
 * their text, and defaulted form, range and hint fields.
 */
package com.garreto.blood.rx

data class EntryRow(
    val r: LabResult,
    val fixed: Boolean,
    val numeric: Boolean,
    val options: List<String>,
    val base: Pair<Double?, Double?>,
    val lowText: String,
    val highText: String,
    val formTest: String = "",
    val formUnit: String = "",
    val min: Double? = null,
    val max: Double? = null,
    val text: String = "",
    val flagSet: Boolean = false,
    val split: Boolean = false,
    val hint: String = "",
    val hintText: String = "",
)
