package com.garreto.blood.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import com.garreto.blood.core.data.Profile

/**
 * Publishes the caretaker banner for the managed patient; nothing is undone on dispose.
 */
@Composable
private fun CareSessionBanner(profile: Profile) {
    DisposableEffect(profile.uid) {
        // Set only when this uid is being managed; otherwise the banner keeps its current value.
        // Keyed on uid, so it is rechecked when the patient changes.
        if (CareSession.managing(profile.uid)) {
            CacheStore.ui.caretakerBannerView.value = CareActingView.Patient(profile, null, null)
        }
        onDispose { }
    }
}
