/*
 * Immutable data class grouping one payment's details under a requestId, with Double amounts and
 * Long timestamps.
 */
package com.garreto.blood.pay

data class PayProof(
    val requestId: String, val bizName: String, val amount: Double,
    val method: String, val trxId: String,
    val sentAt: Long, val confirmedAt: Long,
    val regNo: String, val regBody: String,
    val booking: String,
    val owedLeft: Double,
    val note: String,
)
