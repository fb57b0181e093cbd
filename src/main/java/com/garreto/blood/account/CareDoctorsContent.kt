package com.garreto.blood.account

import androidx.compose.runtime.Composable
import com.garreto.blood.core.data.Profile
import com.garreto.blood.doctor.appointment.AppointmentTab

// Appointment tab of CareDoctorsScreen for the watched profile.

private class CareDoctorsContent(private val profile: Profile) {
    @Composable
    operator fun invoke() {
        // editable = false keeps the appointments view-only for the watched profile.
        AppointmentTab(profile, null, {}, editable = false)
    }
}
