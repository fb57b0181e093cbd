/*
 * Tells the server that a donor gave on a request by sending a "gave" update with the donor's uid.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.DonorResponse
import com.garreto.blood.core.net.ServerApi

internal suspend fun markDonorGave(
    request: BloodRequest,
    donor: DonorResponse
) {
    ServerApi.updateResponse(request.id, "gave", donor.donorUid)
}
