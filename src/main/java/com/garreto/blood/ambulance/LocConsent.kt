package com.garreto.blood.ambulance

/**
 * Location-sharing consent for [role]: the user's own [share] switch, the
 * [ownerShare] flag and the [every] interval.
 */
data class LocConsent(
    val share: Boolean,
    val role: String?,
    val ownerShare: Boolean,
    val every: Int = 180,
) {
    /** Whether the phone may actually send a fix: [share] must be on, and for a
     *  driver [ownerShare] as well. */
    val sends: Boolean get() = share && (role != "driver" || ownerShare)
}
