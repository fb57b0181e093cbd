/*
 * Holds one review record as an immutable value linking rx, lab order, doctor, patient and payment
 * details.
 */
package com.garreto.blood.rx

/**
 * Equality and copy use all sixteen properties; payRequestId and payStatus may be omitted and
 * default to empty strings.
 */
data class RxReview(
    val id: String,
    val rxId: String,
    val labOrderId: String,
    val doctorUid: String,
    val doctorName: String,
    val patientName: String,
    val labName: String,
    val tests: List<String>,
    val status: String,
    val fee: String,
    val noFee: Boolean,
    val rejectNote: String,
    val comment: String,
    val updatedAt: Long,
    val payRequestId: String = "",
    val payStatus: String = ""
)
