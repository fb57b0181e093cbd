package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState

/** Zero-argument callback over three states; [classId] selects which of the two bodies runs. */
class AmbulanceRequestDialogKtExternalSyntheticLambda13(
    private val first: MutableState<Any?>,
    private val second: MutableState<Any?>,
    private val third: MutableState<Any?>,
    private val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (classId) {
            // The three states go to both bodies in constructor order, so swapping them changes
            // which state each body updates.
            0 -> lambdaUpdateStates(first, second, third)
            else -> lambdaFinderUpdateStates(first, second, third)
        }
    }
}
