package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Calls this ambulance from its card. */
private class AmbulanceCallAction(
    private val ambulance: Ambulance,
    private val scope: CoroutineScope,
    private val context: Context,
    private val called: MutableState<Boolean>,
    private val activeReq: MutableState<Any?>
) : () -> Unit {
    /**
     * Binds one ambulance to its card; the shared state and scope are handed to callAmbulance
     * unchanged.
     */
    override fun invoke() {
        callAmbulance(scope, context, called, activeReq, ambulance)
    }
}
