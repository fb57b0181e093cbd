/*
 * Holds one lab order, its tests, status, timestamps, review, comment and optional report as an
 * immutable value.
 */
package com.garreto.blood.rx

/**
 * As a data class, equality and copy cover every field; the last four default, so constructors may
 * omit them.
 */
data class DoctorLab(
    val id: String, val rxId: String, val labName: String, val tests: List<String>,
    val status: String, val createdAt: Long, val reportedAt: Long, val review: String?,
    val open: Boolean, val report: LabReport?,
    val comment: String,
    val partial: Boolean = false,
    val pending: List<String> = emptyList(),
    val correctedAt: Long? = null,
    val commentOutdated: Boolean = false
)
