/*
 * Holds one lab order as an immutable record of patient, lab, test, report, billing, objection and
 * timing details. It derives whether the order is closed or objected from its status and objection
 * strings.
 */
package com.garreto.blood.rx

import com.garreto.blood.lab.LabHome
import com.garreto.blood.lab.PriceSnap

/**
 * Only the twelve fields before history lack defaults, so callers must supply them. The rest
 * default to empty values, false, zero or null.
 */
data class LabOrder(
    val id: String,
    val rxId: String,
    val code: String,
    val labName: String,
    val patientName: String,
    val patientAge: Int?,
    val patientGender: String,
    val doctorName: String,
    val tests: List<String>,
    val status: String,        // e.g. received, cancelled, expired
    val createdAt: Long,
    val report: LabReport?,
    val history: Map<String, List<LabHist>> = emptyMap(),
    val prices: PriceSnap? = null,
    val home: LabHome? = null,
    val seg: String = "",
    val source: String = "",
    val invoiceId: String = "",
    val reportedByName: String = "",
    val partial: Boolean = false,
    val pending: List<String> = emptyList(),
    val version: Int = 0,
    val correctedAt: Long? = null,
    val correctReason: String = "",
    val billDue: Double? = null,
    val cancelReason: String = "",
    val cancelNote: String = "",
    val labPhone: String = "",
    val labAddress: String = "",
    val labLicense: String = "",
    val objection: String? = null,   // e.g. open | escalated
    val objectedAt: Long? = null,
    val withdrawnAt: Long? = null,
    val withdrawReason: String = "",
    val versions: List<LabVersion> = emptyList(),
    val contactOpen: Boolean = false,
    val receivedAt: Long? = null,
    val reportDueAt: Long? = null,   // feeds late()
    val reportSeenAt: Long? = null,
    val labId: String = "",
    val collector: LabCollectorRef? = null,
) {
    /**
     * The comparison is exact and case-sensitive, so any other status counts as open.
     */
    val closed get() = status == "cancelled" || status == "expired"
    /**
     * A null objection or any other value gives false, even when objectedAt is set.
     */
    val objected get() = objection == "open" || objection == "escalated"
    // late = still in "received" and past reportDueAt
    fun late(now: Long) = status == "received" && reportDueAt?.let { now > it } == true
}
