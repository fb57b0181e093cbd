/*
 * Adapts safetyInputLambda to a one-argument String callback. The six states, label and scope are
 * fixed at construction, and each call adds the new input string.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class SafetyCheckinLambda2(
    val state0: MutableState<Any>,
    val state1: MutableState<Any>,
    val state2: MutableState<Any>,
    val state3: MutableState<Any>,
    val state4: MutableState<Any>,
    val state5: MutableState<Any>,
    val label: String,
    val scope: CoroutineScope,
) : (String) -> Any? {
    override fun invoke(input: String): Any? {
        // Arguments are reordered: scope goes third, and input sits between label and state4. A
        // new field must be placed in this call by position, not by field order.
        return safetyInputLambda(
            state0,
            state1,
            scope,
            state2,
            state3,
            label,
            input,
            state4,
            state5,
        )
    }
}
