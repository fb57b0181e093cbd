package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

// Shared function object for several state callbacks; classId selects which one is called.
class EmergencyDispatchLambda4(
    val classId: Int,
    val `$screen`: MutableState<*>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Ids 0 and 1 expect a String; every other id expects a FocusState, and a mismatched
        // argument throws ClassCastException.
        when(classId) {
            1 -> return(orgMembersLambda0(`$screen`, p1 as String))
            0 -> return(emergencyLambda3(`$screen`, p1 as String))
            else -> return(requestScreensLambda0(`$screen`, p1 as FocusState))
        }
    }
}
