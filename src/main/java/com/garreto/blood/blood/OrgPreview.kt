/*
 * Immutable data class holding one summary record, where only upazilaId and mine can be null.
 */
package com.garreto.blood.blood

data class OrgPreview(
    val orgId: String,
    val name: String,
    val district: String,
    val upazilaId: Int?,
    val memberRule: String,
    val mine: String?,
)
