/*
 * Click action that passes the captured request's id to the open-request callback.
 */
package com.garreto.blood.home

import com.garreto.blood.core.data.BloodRequest

internal class OpenRequestAction(
    private val onOpenMyRequest: (String) -> Unit,
    private val request: BloodRequest,
) : () -> Unit {
    override fun invoke() = onOpenMyRequest(request.id)
}
