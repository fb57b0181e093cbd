/*
 * Sends a "restore" update to the server for the request id and donor uid.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.DonorResponse
import com.garreto.blood.core.net.ServerApi

internal suspend fun restoreDonor(
    request: BloodRequest,
    donor: DonorResponse,
    removed: MutableState<DonorResponse?>
) {
    // removed is cleared only after the call returns, so a thrown failure leaves it set.
    ServerApi.updateResponse(request.id, "restore", donor.donorUid); removed.value = null
}
