/*
 * Adapts textFilterLambda to a one-argument callback. The two flags, the text, four MutableState
 * holders and the MutableIntState are fixed at construction. The only value supplied per call is
 * cast to String and passed last.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class LabPanelLambda14(
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val counter: MutableIntState,
    val text: String
) : ((Any?) -> Any?) {
    /**
     * A non-String argument, including null, throws on the cast before the filter runs; the stored
     * text is forwarded third, ahead of the states.
     */
    override fun invoke(p1: Any?): Any? {
        val housePath = p1 as String
        return textFilterLambda(
            firstFlag,
            secondFlag,
            text,
            firstState,
            secondState,
            thirdState,
            fourthState,
            counter,
            housePath
        )
    }
}
