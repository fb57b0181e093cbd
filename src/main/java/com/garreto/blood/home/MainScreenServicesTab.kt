package com.garreto.blood.home

import androidx.compose.runtime.Composable

import com.garreto.blood.core.data.Profile

/** Services tab of the home screen. */
@Composable
internal fun MainScreenServicesTab(profile: Profile, onNewRequest: () -> Unit) {
    // Passes the profile and new-request callback straight to ServicesTab.
    ServicesTab(profile, onNewRequest)
}
