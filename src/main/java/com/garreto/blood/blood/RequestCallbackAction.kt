package com.garreto.blood.blood

import com.garreto.blood.core.data.BloodRequest

/** Calls a request callback; [classId] selects which screen's handler runs. */
class RequestCallbackAction(
    val function: (BloodRequest) -> Unit,
    val request: BloodRequest,
    val classId: Int,
) : () -> Any? {

    /**
     * Any classId other than 0, including negative values, runs the request detail handler.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> bankOffersRequestAction(function, request)
        else -> RequestDetailScreenActions.callWithRequest(function, request)
    }
}
