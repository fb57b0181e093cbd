package com.garreto.blood.blood

/** A blood-donation appeal placed by a hospital. */
data class EmergencyAppeal(
    val id: String,
    val hospitalName: String,
    val district: String,
    val contactPhone: String,
    val note: String,
    val groups: List<EmergencyGroup>,
    val endsAt: Long,
    /** The blood group this donor offered to donate. */
    val myGroup: String,
    /** This donor's status on the appeal. */
    val myStatus: String,
    /** Whether this donor can still offer to come. */
    val canCome: Boolean,
    /** Whether this donor may offer to come at all. */
    val eligible: Boolean
)
