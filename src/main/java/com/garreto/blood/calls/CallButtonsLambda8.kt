/*
 * Stores the arguments for one of two no-argument handlers around contact calls: picking a call
 * from a list of options, or selecting a single CallOption. Both constructors fill the same twelve
 * fields from differently ordered parameters. source holds either the List or the CallOption, so
 * invoke's cast depends on classId.
 */
package com.garreto.blood.calls

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class CallButtonsLambda8 : Function0<Any?> {
    // Selects which of the merged lambda bodies runs.
    val classId: Int
    val source: Any
    val firstState: MutableState<*>
    val function: () -> Unit
    val context: Context
    val scope: CoroutineScope
    val secondState: MutableState<*>
    val firstText: String
    val secondText: String
    val thirdText: String
    val fourthText: String
    val thirdState: MutableState<*>
    val fourthState: MutableState<*>

    /**
     * Builds the single-option variant with classId 1. The first state becomes firstState, the
     * next one secondState, and the last two, after the texts, become thirdState and fourthState.
     */
    constructor(
        option: CallOption,
        state: MutableState<*>,
        function: () -> Unit,
        context: Context,
        scope: CoroutineScope,
        state1: MutableState<*>,
        text: String,
        text1: String,
        text2: String,
        text3: String,
        state2: MutableState<*>,
        state3: MutableState<*>,
    ) {
        classId = 1
        source = option
        firstState = state
        this.function = function
        this.context = context
        this.scope = scope
        secondState = state1
        firstText = text
        secondText = text1
        thirdText = text2
        fourthText = text3
        thirdState = state2
        fourthState = state3
    }

    /**
     * Builds the list variant with classId 0. Its one state before the texts becomes firstState,
     * and the three states after the texts become secondState through fourthState.
     */
    constructor(
        options: List<*>,
        function: () -> Unit,
        context: Context,
        scope: CoroutineScope,
        state: MutableState<*>,
        text: String,
        text1: String,
        text2: String,
        text3: String,
        state1: MutableState<*>,
        state2: MutableState<*>,
        state3: MutableState<*>,
    ) {
        classId = 0
        source = options
        this.function = function
        this.context = context
        this.scope = scope
        firstState = state
        firstText = text
        secondText = text1
        thirdText = text2
        fourthText = text3
        secondState = state1
        thirdState = state2
        fourthState = state3
    }

    /**
     * Each branch passes the fields back in its own handler's order: selectOption takes firstState
     * before function, while pickContactCall takes it after scope.
     */
    override fun invoke(): Any? =
        when (classId) {
            0 -> pickContactCall(
                source as List<*>, function, context, scope, firstState, firstText, secondText,
                thirdText, fourthText, secondState, thirdState, fourthState,
            )
            else -> ContactActions4_1_4.selectOption(
                source as CallOption, firstState, function, context, scope, secondState,
                firstText, secondText, thirdText, fourthText, thirdState, fourthState,
            )
        }
}
