package com.garreto.blood.account

// Snapshot of the care network for the signed-in user.
data class CareData(
    val caretakers: List<CareLink>,   // people monitoring ME
    val caringFor: List<CareLink>,    // people being monitored BY me
    val family: List<FamilyMember>,   // my family members
    val history: List<CareEvent> = emptyList(), // care timeline
)
