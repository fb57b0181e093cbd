package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.DonorResponse
import com.garreto.blood.core.net.ServerApi

// Keeps the removed donor so the removal can be undone.
internal suspend fun removeDonor(
    request: BloodRequest,
    donor: DonorResponse,
    removed: MutableState<DonorResponse?>
) {
    // removed is set only after the server call returns, so a failed call leaves nothing to undo.
    ServerApi.updateResponse(request.id, "remove", donor.donorUid); removed.value = donor
}
