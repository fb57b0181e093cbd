/*
 * Adapts a one-argument callback. invoke() casts its argument to a ChatThread for
 * AdaptiveKt.lambdaOpenThread when classId is 0, or to a Float for
 * CollapsingHeadKt.lambdaOffsetChanged otherwise.
 */
package com.garreto.blood.core.ui

import com.garreto.blood.chat.ChatThread

class AdaptiveKtExternalSyntheticLambda5(
    // Chooses which target invoke() calls.
    val classId: Int,
    val callback: Function1<*, *>?
) : Function1<Any?, Any?> {
    override fun invoke(argument: Any?): Any? {
        when (classId) {
            0 -> {
                val listener = callback as Function1<Any?, Unit>?
                return AdaptiveKt.lambdaOpenThread(listener, argument as ChatThread?)
            }
            else -> {
                // This branch needs a non-null Float argument; the cast below throws otherwise.
                val listener = callback as Function1<Any?, Unit>?
                val floatValue = argument as Float
                return CollapsingHeadKt.lambdaOffsetChanged(listener, floatValue)
            }
        }
    }
}
