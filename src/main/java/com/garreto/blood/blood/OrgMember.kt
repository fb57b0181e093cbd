/*
 * Immutable data class holding one member record, where group, district, upazilaId and phone can
 * be null.
 */
package com.garreto.blood.blood

data class OrgMember(
    val uid: String,
    val name: String,
    val group: String?,
    val canDonate: Boolean,
    val district: String?,
    val upazilaId: Int?,
    val phone: String?,
    val status: String,
    val requestedAt: Long,
    val joinedAt: Long,
)
