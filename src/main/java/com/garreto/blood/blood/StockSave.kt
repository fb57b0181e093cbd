/*
 * Holds one save record: a Long at, a refresh flag, string-to-string changes, and the by and
 * byName strings.
 */
package com.garreto.blood.blood

data class StockSave(
    val at: Long,
    val refresh: Boolean,
    val changes: Map<String, String>,
    val by: String,
    val byName: String,
)
