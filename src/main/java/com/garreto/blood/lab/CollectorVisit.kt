/*
 * Data record of one collection visit, with a derived flag telling whether it is still open.
 */
package com.garreto.blood.lab

data class CollectorVisit(
    val id: String,
    val patientName: String,
    val patientAge: Int?,
    val patientGender: String,
    val tests: List<String>,
    val status: String,
    val seg: String,
    val home: LabHome?,
    val collectedAt: Long?,
) {
    /**
     * Any seg except exactly "done", including empty or differently cased text, counts as open.
     */
    val open: Boolean get() = seg != "done"
}
