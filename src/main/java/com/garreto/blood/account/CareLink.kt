package com.garreto.blood.account

/** A caregiver link between a patient and their caretaker. */
data class CareLink(
    val patientUid: String,
    val caretakerUid: String,
    val patientName: String,
    val caretakerName: String,
    val caretakerEmail: String,
    val status: String,
    val createdAt: Long,
    val sharePsych: Boolean = false,
    /** Why this link is paused, or null if it is working. "consent" = the
     *  health-data consent was withdrawn; anything else = the account is off. */
    val paused: String? = null
)
