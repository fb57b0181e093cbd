/*
 * Sends a response for the request to the server, then adds the request id to the profile's
 * commitments through the callback.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.net.ServerApi

suspend fun respondRequest(
    requestId: String,
    profile: Profile,
    onProfileChanged: (Profile) -> Unit
) {
    ServerApi.respond(requestId)
    // Already-committed ids skip the callback, so no duplicate is appended.
    if (requestId !in profile.commitments) {
        onProfileChanged(profile.copy(commitments = profile.commitments + requestId))
    }
}
