package com.garreto.blood.doctor.packages

/**
 * A patient attached to a package sale. [key] is the provider-side patient
 * key, used to match a booking to a package.
 */
data class PkgPatient(
    val name: String,
    val memberId: String = "",
    val phone: String = "",
    val key: String = "",
)
