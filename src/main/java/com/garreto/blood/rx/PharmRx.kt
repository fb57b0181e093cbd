package com.garreto.blood.rx

/** One prescription as the pharmacist sees it, with its meds and dispensing records. */
data class PharmRx(
    val id: String,
    val code: String,
    val status: String,
    val createdAt: Long,
    val doctorName: String,
    val regNo: String,
    val patientName: String,
    val patientAge: Int?,
    val meds: List<MedStat>,
    val dispensed: List<Dispensing>,
    val patientAgeMonths: Int? = null,
    val patientWeightKg: Double? = null,
    val patientAllergy: String = "",
    val patientPregnant: Boolean = false,
    val patientGender: String = "",
    val ageDays: Int = 0,
    val old: Boolean = false,
    val followUpPast: Long? = null,
    val newerAt: Long? = null,
    val writerUnverified: Boolean = false,
    val untold: Int = 0,
)
