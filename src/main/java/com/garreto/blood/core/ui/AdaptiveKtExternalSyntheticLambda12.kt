/*
 * Defers a state update: invoke() passes the stored MutableState and text to
 * AdaptiveKt.lambdaSetValue for classId 0, otherwise to
 * AreaPickerKtAddHospitalDialog3Lambda5.lambdaSetValue.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.MutableState

class AdaptiveKtExternalSyntheticLambda12(
    // Chooses which target invoke() calls.
    val classId: Int,
    val state: MutableState<*>?,
    val text: String?
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (classId) {
            0 -> return AdaptiveKt.lambdaSetValue(state, text)
            else -> return AreaPickerKtAddHospitalDialog3Lambda5.lambdaSetValue(state, text)
        }
    }
}
