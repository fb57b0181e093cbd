package com.garreto.blood.blood

import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.net.ServerApi

/** Reopens [request] on the server. */
internal suspend fun reopenRequest(request: BloodRequest) {
    // Only the id is sent, and any exception from the call reaches the caller.
    ServerApi.reopenRequest(request.id)
}
