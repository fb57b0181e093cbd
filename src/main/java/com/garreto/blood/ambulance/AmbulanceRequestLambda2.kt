/*
 * Wraps six captured values in a no-argument function object and, when invoked, passes all six in
 * the same order to one of three request functions. The target's result is returned as Any?.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Shared action holder; classId picks which request action runs.
class AmbulanceRequestLambda2(
    private val moshi: CoroutineScope,
    private val navController: MutableState<Boolean>,
    private val flagState: MutableState<Boolean>,
    private val text: String,
    private val otherFlagState: MutableState<Boolean>,
    private val intState: MutableIntState,
    private val classId: Int
) : () -> Any? {
    /**
     * Only 0 and 1 have their own branches; any other classId, including negatives, runs
     * cancelRequest.
     */
    override fun invoke(): Any? = when(classId) {
        0 -> requestAction(
            moshi,
            navController,
            flagState,
            text,
            otherFlagState,
            intState,
        )
        1 -> submitRequest(
            moshi,
            navController,
            flagState,
            text,
            otherFlagState,
            intState,
        )
        else -> cancelRequest(
            moshi,
            navController,
            flagState,
            text,
            otherFlagState,
            intState,
        )
    }
}
