/*
 * Wraps one appointment and its list index as a two-argument function that takes a Composer and an
 * Int change mask, then draws one of seven appointment composables chosen by classId.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.Appointment

class AppointmentRecomposeLambda(val appointment: Appointment, val index: Int, val classId: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // These casts throw ClassCastException if the caller passes anything other than a Composer
        // and an Int.
        val composer = p1 as Composer
        val changed = p2 as Int
        // Any classId outside 0 to 5, including negative values, falls through to
        // queueAppointmentActions.
        return when (classId) {
            0 -> queueAppointmentRow(appointment, index, composer, changed)
            1 -> myAppointmentsCard(appointment, index, composer, changed)
            2 -> myAppointmentsStatusChip(appointment, index, composer, changed)
            3 -> myAppointmentsActions(appointment, index, composer, changed)
            4 -> queueAppointmentHeader(appointment, index, composer, changed)
            5 -> queueAppointmentStatus(appointment, index, composer, changed)
            else -> queueAppointmentActions(appointment, index, composer, changed)
        }
    }
}
