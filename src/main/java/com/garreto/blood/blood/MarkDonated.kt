package com.garreto.blood.blood

import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.net.ServerApi

/**
 * Marks the current donor as having donated, then reloads their profile.
 */
private suspend fun markDonated(
    request: BloodRequest,
    uid: String?,
    onProfileChanged: (Profile) -> Unit
) {
    // The server update is sent before uid is checked, so a null uid throws only after the
    // response is recorded.
    ServerApi.updateResponse(request.id, "donated")
    ProfileRepository.load(uid!!)?.let(onProfileChanged)
}
