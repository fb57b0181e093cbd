/*
 * Turns a String callback into a call of textSubmitLambda for classId 0, or requestTextLambda for
 * any other id, passing the text first and then the stored action and two MutableState holders.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState

class LabPanelLambda24(
    val action: Function0<*>,
    val state: MutableState<*>,
    val secondState: MutableState<*>,
    // Picks the lambda body this instance stands for.
    val classId: Int
) : ((Any?) -> Any?) {
    /**
     * The cast happens before the branch, so a non-String argument throws whatever classId is set.
     */
    override fun invoke(p1: Any?): Any? {
        val text = p1 as String
        return when (classId) {
            0 -> textSubmitLambda(text, action, state, secondState)
            else -> LabPanelLabRequestsTab4.requestTextLambda(text, action, state, secondState)
        }
    }
}
