package com.garreto.blood.rx

/** What a lab code resolves to: the patient, the ordered tests, and the open and last orders. */
data class LabCodePreview(
    val patientName: String,
    val patientAge: Int?,
    val patientGender: String,
    val tests: List<String>,
    val open: LabOrder?,
    val last: LabOrder?,
)
