/*
 * Wraps a call to answer with the fixed status "donated" in a no-argument function object, so a
 * click handler can keep the scope, request and shared states until it is invoked.
 */
package com.garreto.blood.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.BloodRequest
import kotlinx.coroutines.CoroutineScope

/** Answers the captured request with "donated". */
class DonateAction(
    private val homeScope: CoroutineScope,
    private val r: BloodRequest,
    private val processingBusy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val reload: MutableIntState
) : () -> Unit {

    override fun invoke() {
        answer(homeScope, r, processingBusy, errorMsg, reload, "donated")
    }
}
