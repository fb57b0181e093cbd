/*
 * Holds one sold session package: its session counts, price, payment fields and optional patient,
 * visit and provider details, with two values derived from the stored fields. Unless given, left
 * starts equal to sessions.
 */
package com.garreto.blood.doctor.packages

/** A sold package with its session balance. */
data class PkgSale(
    val id: String,
    val typeId: String = "",
    val name: String,
    val sessions: Int,
    val used: Int = 0,
    val left: Int = sessions,
    val booked: Int = 0,
    val returned: Int = 0,
    val price: Double = 0.0,
    val validUntil: String = "",
    val daysLeft: Int? = null,
    val soldAt: Long = 0,
    val status: String = "running",
    val refundRule: String = "",
    val invoiceId: String = "",
    val paid: Double? = null,
    val due: Double? = null,
    val payRequestId: String = "",
    val payStatus: String = "",
    val visitIds: List<String> = emptyList(),
    val patient: PkgPatient? = null,
    val visits: List<PkgVisit>? = null,
    val forName: String = "",
    val provider: PkgProvider? = null,
    val appointmentIds: List<String> = emptyList(),
) {
    /**
     * Sessions neither left nor booked, e.g. left 10, booked 3 gives 7; it is not clamped, so it
     * goes negative when booked exceeds left.
     */
    val free: Int get() = left - booked
    /**
     * True only for the exact, case-sensitive status "running", which is also the default.
     */
    val running: Boolean get() = status == "running"
}
