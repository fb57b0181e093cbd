/*
 * A callable whose classId picks homeBookLambda6 (list, nullable Int) or homeDoneScreenLambda
 * (state, string), casting the two untyped fields to suit that call.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

class HomeBookPatientExternalSyntheticLambda7(
    private val classId: Int,
    private val f0: Any?,
    private val f1: Any?,
) : () -> Any? {
    override fun invoke(): Any? = when (classId) {
        0 -> homeBookLambda6(f0 as List<*>, f1 as Int?)
        else -> homeDoneScreenLambda(f1 as MutableState<Boolean>, f0 as String)
    }
}
