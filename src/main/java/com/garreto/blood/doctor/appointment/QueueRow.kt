package com.garreto.blood.doctor.appointment

/**
 * One row in the doctor's queue.
 */
data class QueueRow(
    val id: String,
    val serial: Int,
    val name: String,
    val status: String,
    val state: String,
    val late: LateInfo?,
    val advance: Double = 0.0,
    val walkin: Boolean = false,
    val feeInvoiceId: String? = null,
    val arrived: Boolean = false,
    val feeKind: String? = null,
    val feeKindSet: Boolean = false,
    val fee: Double? = null,
    val lastSeen: Long? = null,
)
