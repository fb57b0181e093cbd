package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.callPhone
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Calls this ambulance from its card. */
internal class AmbulanceCallAction(
    private val ambulance: Ambulance,
    private val scope: CoroutineScope,
    private val context: Context,
    private val called: MutableState<Boolean>,
    private val activeReq: MutableState<String?>
) : () -> Unit {
    /**
     * Binds one ambulance to its card; the shared state and scope are handed to callAmbulance
     * unchanged.
     */
    override fun invoke() {
        callAmbulance(scope, context, called, activeReq, ambulance)
    }
}

/** Dials [a], marks that a call was made (for the rating ask), and reports the call with the open request. */
internal fun callAmbulance(
    scope: CoroutineScope, context: Context, called: MutableState<Boolean>,
    activeReq: MutableState<String?>, a: Ambulance,
) {
    called.value = true
    val reqId = activeReq.value
    // The report runs in the background; a failure must not stop the dial.
    scope.launch {
        runCatching { Ambulances.called(a.id, reqId) }
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
    }
    callPhone(context, a.phone)
}

/** Opens the request sheet for [target] (any car when null), or the request already open. */
internal fun requestAmbulance(
    requesting: MutableState<Boolean>, activeReq: MutableState<String?>,
    requestTarget: MutableState<Ambulance?>, target: Ambulance?,
) {
    val open = activeReq.value
    if (open != null) AmbReqNav.open.value = open
    else {
        requestTarget.value = target
        requesting.value = true
    }
}
