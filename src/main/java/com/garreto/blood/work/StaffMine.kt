/*
 * Pairs current memberships with pending invites, both using the same record type.
 */
package com.garreto.blood.work

data class StaffMine(
    val items: List<StaffMembership>,
    val invites: List<StaffMembership>,
)
