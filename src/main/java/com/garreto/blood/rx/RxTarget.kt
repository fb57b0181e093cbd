package com.garreto.blood.rx

/** Whose prescription is open — an appointment, or a restored draft's own patient. */
data class RxTarget(
    val appointmentId: String? = null,
    val rxPatientId: String? = null,
    val name: String,
    val age: Int? = null,
    val gender: String = "",
    val ageMonths: Int? = null,
    val allergy: String = "",
    val pregnant: Boolean = false,
    val chamberIndex: Int? = null,
    val notesKnown: Boolean = false,
    val restored: Boolean = false,
)
