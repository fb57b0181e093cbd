package com.garreto.blood.doctor.appointment

import com.garreto.blood.doctor.Appointment

// Booking card callback; kind 0 runs the card's own action, any other kind the nested one.
class BookingCardCallback(val appointment: Appointment, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // Only kind 0 runs onBookingClick; any other value, negative included, runs
            // onBookingAction.
            0 -> appointment.onBookingClick()
            else -> appointment.onBookingAction()
        }
    }
}
