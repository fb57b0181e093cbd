/*
 * Asks the server to confirm one donor's response to a blood request, identified by request id and
 * donor uid.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.DonorResponse
import com.garreto.blood.core.net.ServerApi

internal suspend fun confirmDonorResponse(
    request: BloodRequest,
    donor: DonorResponse
) {
    ServerApi.confirmDonor(request.id, donor.donorUid)
}
