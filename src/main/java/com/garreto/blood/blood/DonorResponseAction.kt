/*
 * Bundles the remove and gave clicks for a donor response into one function object. It holds the
 * request, the response, the scope, and the removed, busy, editing and reload states.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.DonorResponse
import kotlinx.coroutines.CoroutineScope

// One click handler class for two actions, chosen by classId.
class DonorResponseAction(
    val request: BloodRequest,
    val response: DonorResponse,
    val removed: MutableState<DonorResponse?>,
    val scope: CoroutineScope,
    val busy: MutableState<Boolean>,
    val editing: MutableState<Boolean>,
    val reload: MutableIntState,
    val classId: Int
) : () -> Any? {
    /**
     * A classId of 0 runs onRemoveDonor, and any other value runs onDonorGave. Both get the same
     * seven arguments in the same order.
     */
    override operator fun invoke(): Any = when (classId) { 0 -> onRemoveDonor(request, response, removed, scope, busy, editing, reload); else -> onDonorGave(request, response, removed, scope, busy, editing, reload) }
}
