/*
 * Models a single proposal as an immutable data class, compared and copied by value.
 */
package com.garreto.blood.doctor.packages

/**
 * Only id, status, date and time are required; others default to empty, false, zero or null.
 */
data class Proposal(
    val id: String,
    val status: String,
    val date: String,
    val time: String,
    val chamberKey: String = "",
    val chamber: String = "",
    val chamberBn: String = "",
    val online: Boolean = false,
    val appointmentId: String = "",
    val createdAt: Long = 0,
    val provider: PkgProvider? = null,
    val forName: String = "",
    val canAnswer: Boolean = false,
    val pkg: ProposalPkg? = null,
    val patientName: String = "",
    val rxId: String = "",
)
