package com.garreto.blood.rx

/** A person we treat. */
data class RxPatient(
    val id: String,
    val name: String,
    val age: Int?,
    val gender: String,
    val phone: String,
    val linked: Boolean,
    /** Age in exact months, or null when not given. */
    val ageMonths: Int? = null,
    /** Known drug allergy ("" = none). */
    val allergy: String = "",
    /** Currently pregnant. */
    val pregnant: Boolean = false,
)
