package com.garreto.blood.home

import com.garreto.blood.core.data.BloodRequest

/** Opens the captured request by its id. */
class OpenRequestAction(
    private val onOpenRequest: (String) -> Unit,
    private val r: BloodRequest
) : () -> Unit {

    override fun invoke() {
        // r.id is read at tap time from the captured request.
        onOpenRequest(r.id)
    }
}
