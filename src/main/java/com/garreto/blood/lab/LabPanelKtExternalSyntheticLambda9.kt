/*
 * Packs the captures of three different one-argument callbacks into one shape. Each constructor
 * fixes classId and stores its values in the shared untyped fields, and invoke casts them back and
 * calls the target for that classId with the argument. Since classId is a val set only to 0, 1 or
 * 2, the final branch serves the third constructor alone.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class LabPanelKtExternalSyntheticLambda9 : (Any?) -> Any? {
    val classId: Int
    val context: Any?
    val state: MutableState<Any?>
    val state1: MutableState<Any?>
    val state2: MutableState<Any?>
    val lead: Any?
    val trailing: Any?

    constructor(
        action: () -> Unit,
        scope: CoroutineScope,
        state: MutableState<Any?>,
        state1: MutableState<Any?>,
        state2: MutableState<Any?>,
        state3: MutableIntState,
    ) {
        classId = 0
        lead = action
        context = scope
        this.state = state
        this.state1 = state1
        this.state2 = state2
        trailing = state3
    }

    constructor(
        list: List<*>,
        scheme: ColorScheme,
        list1: List<*>,
        state: MutableState<Any?>,
        state1: MutableState<Any?>,
        state2: MutableState<Any?>,
    ) {
        classId = 1
        lead = list
        this.state = state
        context = scheme
        this.state1 = state1
        trailing = list1
        this.state2 = state2
    }

    constructor(
        state: MutableState<Any?>,
        state1: MutableState<Any?>,
        state2: MutableState<Any?>,
        state3: MutableState<Any?>,
        state4: MutableState<Any?>,
        scope: CoroutineScope,
    ) {
        classId = 2
        context = scope
        this.state = state
        this.state1 = state1
        this.state2 = state2
        lead = state3
        trailing = state4
    }

    /**
     * Each branch's casts must mirror its constructor's assignments; storing a value in a
     * different field, or with a different type, makes the cast fail at call time.
     */
    override fun invoke(value: Any?): Any? {
        return when (classId) {
            // Branches 0 and 2 expect a String argument and branch 1 expects a LazyListScope, so
            // an argument of another type fails the cast.
            0 -> {
                LabPanelKt.`$r8$lambda$fKFv81kBIaqwN0lOpRRsBEihFnU`(lead as Function0<*>, context as CoroutineScope, state, state1, state2, trailing as MutableIntState, value as String)
            }
            1 -> {
                // Here the target takes state before context, unlike the field order used in the
                // second constructor.
                `LabRangesKt$LabRangesEditor$7`.`$r8$lambda$9TRTeHTXni2a_WW1LNU8Ly_7j70`(lead as List<*>, state, context as ColorScheme, state1, trailing as List<*>, state2, value as LazyListScope)
            }
            else -> {
                LabPanelKt.`$r8$lambda$iOjjIRlPzFzYsrKX4j0Eh_Ynfs4`(context as CoroutineScope, state, state1, state2, lead as MutableState<*>, trailing as MutableState<*>, value as String)
            }
        }
    }
}
