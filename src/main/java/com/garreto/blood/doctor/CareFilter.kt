package com.garreto.blood.doctor

/** Filter for doctor search; every field is optional. */
data class CareFilter(
    val district: String? = null,
    val upazilaId: Int? = null,
    val unionId: Int? = null,
    val hospital: Hospital? = null,
    val specialty: String? = null,
    val day: String? = null,
    val date: Long? = null,
    val openNow: Boolean = false,
    val minFee: Int? = null,
    val maxFee: Int? = null,
    val hospitalQ: String = "",
    val gender: String? = null,
    val online: Boolean = false,
    val system: String? = null,
    val homeVisit: Boolean = false
)
