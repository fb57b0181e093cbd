/*
 * Holds one staff action record; only the no field may be null.
 */
package com.garreto.blood.work

data class StaffAct(
    val id: String,
    val at: Long,
    val staffId: String,
    val name: String,
    val action: String,
    val what: String,
    val no: String?,
)
