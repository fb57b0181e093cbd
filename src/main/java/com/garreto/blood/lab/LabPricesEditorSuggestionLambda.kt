/*
 * Single-string callback over three shared states that picks its behaviour by classId. A value of
 * 0 routes to pickSuggestion and any other value routes to typeSuggestion, returning that call's
 * result.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState

class LabPricesEditorSuggestionLambda(
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
    private val classId: Int
) : Function1<String, Any?> {

    override fun invoke(s: String): Any? {
        return when (classId) {
            0 -> pickSuggestion(firstState, secondState, thirdState, s)
            else -> typeSuggestion(firstState, secondState, thirdState, s)
        }
    }
}
