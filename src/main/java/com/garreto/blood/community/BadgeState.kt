package com.garreto.blood.community

/** State of a user's pro badge. */
data class BadgeState(
    val type: String,
    val status: String,
    val regNo: String = "",
    val workplace: String = "",
    val changePending: Boolean = false,
    val statusReason: String = "",
    val docsMissing: Boolean = false,
    val docsRequested: Boolean = false,
    val docsNote: String = "",
    val system: String = "",
    val typeLabel: String = "",
    val typeLabelEn: String = "",
    val gender: String = "",
    val degrees: String = ""
)
