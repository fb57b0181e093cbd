/*
 * Records a donation for the request on the server, then reloads the profile and passes it to the
 * callback.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.data.ProfileRepository
import com.garreto.blood.core.net.ServerApi

suspend fun donateRequest(
    request: BloodRequest,
    uid: String?,
    onProfileChanged: (Profile) -> Unit
) {
    ServerApi.updateResponse(request.id, "donated")
    // uid must be non-null or !! throws; a null load result skips the callback.
    ProfileRepository.load(uid!!)?.let(onProfileChanged)
}
