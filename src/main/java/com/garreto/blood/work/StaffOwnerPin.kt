/*
 * Immutable value that pairs staffId with pinSetAt; equality compares both fields.
 */
package com.garreto.blood.work

data class StaffOwnerPin(
    val staffId: String,
    val pinSetAt: Long
)
