package com.garreto.blood.doctor

/**
 * A home call of the current user.
 */
data class HomeCall(
    val uid: String,
    val name: String,
    val type: String,
    val photo: String,
    val at: Long,
    /** This user's own rating of this call. */
    val myRating: Int,
    val canRate: Boolean,
    val listed: Boolean,
    val system: String = "",
    val typeLabel: String = "",
    val typeLabelEn: String = "",
)
