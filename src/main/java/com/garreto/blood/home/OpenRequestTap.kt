package com.garreto.blood.home

import com.garreto.blood.core.data.BloodRequest

/** Opens the captured request by its id. */
class OpenRequestTap(
    private val onOpenRequest: (String) -> Unit,
    private val r: BloodRequest
) : () -> Unit {

    override fun invoke() {
        // Same behaviour as OpenRequestAction. The id is read when the tap happens.
        onOpenRequest(r.id)
    }
}
