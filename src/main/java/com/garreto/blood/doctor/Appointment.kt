package com.garreto.blood.doctor

import com.garreto.blood.core.isBangla
import com.garreto.blood.doctor.appointment.OnlinePay

/**
 * An appointment as seen by one party (patient or doctor).
 *
 * @property id             Record id.
 * @property role           Who this record represents.
 * @property otherName      The other side's name.
 * @property type            Feature key of the booked type.
 * @property chamber         Chamber name.
 * @property chamberBn       Chamber name in Bangla (for Bangla UI).
 * @property room            Room of the appointment.
 * @property start           Start time of the appointment.
 * @property serial          Serial number of the appointment.
 * @property schedule        Schedule the appointment belongs to.
 * @property date            Appointment day in epoch millis.
 * @property note            Booking note from the patient.
 * @property status          Appointment status.
 * @property providerNote    Optional note from the provider.
 * @property otherPhone      The other side's phone number.
 * @property createdAt       Booking time, epoch millis.
 */
data class Appointment(
    val id: String,
    val role: String,
    val otherName: String,
    val type: String,
    val chamber: String,
    val chamberBn: String,
    val room: String,
    val start: String,
    val serial: Int,
    val schedule: String,
    val date: Long,
    val note: String,
    val status: String,
    val providerNote: String,
    val otherPhone: String,
    val createdAt: Long,
    /** Key of the other side. */
    val otherKey: String = "",
    val online: Boolean = false,
    val pay: OnlinePay = OnlinePay(),
    /** Invoice id of the payment. */
    val invoiceId: String = "",
    val system: String = "",
    val privateType: Boolean = false,
    val typeLabel: String = "",
    val typeLabelEn: String = "",
    /** Amount paid in advance at booking time. */
    val advancePaid: Double = 0.0,
    /** The patient's absence was reported. */
    val absentReported: Boolean = false,
    /** Whether this appointment may be cancelled. */
    val canCancel: Boolean = false,
    /** Name of the person this appointment was booked for. */
    val forName: String = "",
    /** Name of who booked it. */
    val bookedByName: String = "",
    /** Name of who cancelled it. */
    val cancelledByName: String = "",
    /** The system closed it automatically. */
    val autoClosed: Boolean = false,
    /** The provider's uid (doctor or business). */
    val providerUid: String = ""
) {
    /**
     * Chamber name for display: chamberBn only when isBangla() is true and chamberBn is not blank,
     * otherwise chamber, so an empty or whitespace-only Bangla name never shows as a blank label.
     * It is a getter, not a stored field, so isBangla() is checked on every read and existing
     * objects follow a later language change. Being outside the constructor, it takes no part in
     * equals, hashCode, toString or copy.
     */
    val chamberLabel: String
        get() = if (isBangla() && chamberBn.isNotBlank()) chamberBn else chamber
}
