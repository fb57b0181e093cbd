/*
 * Describes one organization membership: its place, listing and status, phone visibility, and
 * request and join times as Long values.
 */
package com.garreto.blood.blood

data class Membership(
    val orgId: String, val name: String, val district: String, val upazilaId: Int?,
    val listed: Boolean,
    val status: String,
    val showPhone: Boolean,
    val requestedAt: Long, val joinedAt: Long,
)
