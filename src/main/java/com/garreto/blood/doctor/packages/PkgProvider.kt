package com.garreto.blood.doctor.packages

/** A provider account with its type and type labels. */
data class PkgProvider(
    val uid: String,
    val name: String,
    val type: String = "",
    val typeLabel: String = "",
    val typeLabelEn: String = "",
)
