/*
 * Groups one business's staff data: kind, id, sets, members and an optional owner pin.
 */
package com.garreto.blood.work

data class StaffList(
    val kind: String,
    val bizId: String,
    val max: Int,
    val sets: List<StaffSet>,
    val ticks: List<String>,
    val members: List<StaffMember>,
    val ownerPin: StaffOwnerPin? = null,
)
