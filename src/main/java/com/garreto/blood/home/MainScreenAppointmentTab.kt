package com.garreto.blood.home

import androidx.compose.runtime.Composable

import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.data.Profile
import com.garreto.blood.doctor.appointment.AppointmentTab

/** Appointment tab of the home screen; receives the full Profile. */
@Composable
internal fun MainScreenAppointmentTab(profile: Profile, com: CommunityMe?, onEditChamber: () -> Unit, homeRefresh: Int) {
    // Thin wrapper that passes every argument unchanged to AppointmentTab.
    AppointmentTab(profile, com, onEditChamber, homeRefresh)
}
