package com.garreto.blood.rx

/** One follow-up of a prescription, as the server lists it. */
data class FollowUp(
    val rxId: String,
    val name: String,
    val age: Int?,
    val gender: String,
    /** null when the server sent it blank */
    val rxPatientId: String?,
    val phone: String,
    val date: Long,
    val note: String,
    val chamberIndex: Int?,
    /** null when absent or not positive */
    val bookedFor: Long?,
    /** "today" | "week" | "overdue", taken as the server sent it */
    val seg: String,
)
