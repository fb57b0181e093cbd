/*
 * A single callable class stores the arguments for one of four screen actions and forwards them
 * when invoked. Each constructor sets classId and packs its arguments into loosely typed fields.
 * invoke switches on classId, casts the fields back and returns the chosen function's result. The
 * field each argument lands in differs per constructor, so the casts in invoke must mirror the
 * matching constructor.
 */
package com.garreto.blood.community

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// One callback type shared by several screen actions; the constructor used picks the action.
class HealthDiscussionLambda7 : () -> Any? {
    /**
     * 0 selects saveAnswerEdit, 1 askQuestionAction and 2 questionDetailAnswerAction. 3, or any
     * other value, falls to questionDetailAction.
     */
    private val classId: Int
    private val scope: CoroutineScope
    private val state: MutableState<*>
    private val state5: MutableState<*>
    /**
     * value6 holds a MutableState for ids 0, 1 and 3, but an Answer for id 2.
     */
    private val value6: Any?
    private val value2: Any?
    private val value3: Any?
    private val value4: Any?

    constructor(
        scope: CoroutineScope,
        state: MutableState<*>,
        state1: MutableState<*>,
        state2: MutableState<*>,
        state3: MutableState<*>,
        state4: MutableState<*>,
        function: Function1<*, *>,
    ) {
        // state1 through state4 fill state5, value6, value2 and value3 in order. These are passed
        // in that same order in branch 1.
        classId = 1
        this.scope = scope
        this.state = state
        state5 = state1
        value6 = state2
        value2 = state3
        value3 = state4
        value4 = function
    }

    constructor(
        scope: CoroutineScope,
        state: MutableState<*>,
        state1: MutableState<*>,
        s: String,
        function: () -> Unit,
        state2: MutableState<*>,
        state3: MutableIntState,
    ) {
        // questionDetailAction takes the string and callback before state2, and the int state
        // last.
        classId = 3
        this.scope = scope
        this.state = state
        state5 = state1
        value2 = s
        value3 = function
        value6 = state2
        value4 = state3
    }

    constructor(
        scope: CoroutineScope,
        state: MutableState<*>,
        s: String,
        answer: Answer,
        function: () -> Unit,
        state1: MutableIntState,
        state2: MutableState<*>,
    ) {
        // The answer goes into value6, and state2 goes into state5, which is passed last.
        classId = 2
        this.scope = scope
        this.state = state
        value2 = s
        value6 = answer
        value3 = function
        value4 = state1
        state5 = state2
    }

    constructor(
        scope: CoroutineScope,
        state: MutableState<*>,
        s: String,
        s1: String,
        s2: String,
        state1: MutableState<*>,
        state2: MutableState<*>,
    ) {
        // The three strings fill value2, value3 and value4 in parameter order.
        classId = 0
        this.scope = scope
        this.state = state
        value2 = s
        value3 = s1
        value4 = s2
        state5 = state1
        value6 = state2
    }

    /**
     * The casts to function types are unchecked because their generic types are erased at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (classId) {
        0 -> saveAnswerEdit(
            scope,
            state,
            value2 as String,
            value3 as String,
            value4 as String,
            state5,
            value6 as MutableState<*>,
        )
        1 -> askQuestionAction(
            scope,
            state,
            state5,
            value6 as MutableState<*>,
            value2 as MutableState<*>,
            value3 as MutableState<*>,
            value4 as Function1<*, *>,
        )
        2 -> questionDetailAnswerAction(
            scope,
            state,
            value2 as String,
            value6 as Answer,
            value3 as () -> Unit,
            value4 as MutableIntState,
            state5,
        )
        else -> questionDetailAction(
            scope,
            state,
            state5,
            value2 as String,
            value3 as () -> Unit,
            value6 as MutableState<*>,
            value4 as MutableIntState,
        )
    }
}
