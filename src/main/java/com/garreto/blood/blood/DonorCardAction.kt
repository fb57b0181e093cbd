/*
 * Wraps a donor card's confirm and restore clicks in one function object that carries the request,
 * the donor response, the coroutine scope, and the shared removed, busy and reload states.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.DonorResponse
import kotlinx.coroutines.CoroutineScope

// One click handler class for two actions, chosen by classId.
class DonorCardAction(
    val request: BloodRequest,
    val response: DonorResponse,
    val scope: CoroutineScope,
    val removed: MutableState<DonorResponse?>,
    val busy: MutableState<Boolean>,
    val reload: MutableIntState,
    val classId: Int
) : () -> Any? {
    /**
     * A classId of 0 calls onConfirmDonor, and any other value, such as 1 or -1, calls
     * onRestoreDonor.
     */
    override operator fun invoke(): Any = when (classId) { 0 -> onConfirmDonor(request, response, scope, removed, busy, reload); else -> onRestoreDonor(request, response, scope, removed, busy, reload) }
}
