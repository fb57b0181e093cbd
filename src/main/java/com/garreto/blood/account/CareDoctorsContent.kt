package com.garreto.blood.account

import androidx.compose.runtime.Composable
import com.garreto.blood.core.data.Profile
import com.garreto.blood.doctor.appointment.AppointmentTab

// Appointment tab of CareDoctorsScreen for the watched profile.

internal class CareDoctorsContent(private val profile: Profile) {
    @Composable
    operator fun invoke() {
        // homeCare = false keeps the home-care listing out of the watched profile's view.
        AppointmentTab(profile, null, {}, homeCare = false)
    }
}
