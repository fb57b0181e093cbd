package com.garreto.blood.rx

/** A team — allowed flag, cap, and members. */
data class RxTeam(
    val allowed: Boolean,
    val max: Int,
    val members: List<RxTeamMember>,
)
