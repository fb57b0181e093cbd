/*
 * Wraps one of two captured actions as a no-argument callback. Kind 0 shows chat info through
 * `chatScreensInfo`, and kind 1 acts on one message through `chatScreenMessageAction` within a
 * coroutine scope. The private primary constructor limits `kind` to what the two public
 * constructors set.
 */
package com.garreto.blood.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Shared no-argument callback; [kind] selects which captured action runs. */
class ChatScreensLambda9 private constructor(val kind: Int, val first: Any?, val second: MutableState<*>, val third: MutableState<*>, val fourth: Any?) : () -> Any? {
    constructor(info: ChatInfo, firstState: MutableState<*>, secondState: MutableState<*>, thirdState: MutableState<*>) : this(0, info, firstState, secondState, thirdState)

    /**
     * The message goes in the untyped last slot because slots two and three are typed as states.
     */
    constructor(scope: CoroutineScope, message: ChatMessage, firstState: MutableState<*>, secondState: MutableState<*>) : this(1, scope, firstState, secondState, message)

    override fun invoke(): Any? = when (kind) {
        // Any `kind` other than 0 reaches the message action, and `invoke` moves the message back
        // to second position.
        0 -> chatScreensInfo(first as ChatInfo, second, third, fourth as MutableState<*>)
        else -> chatScreenMessageAction(first as CoroutineScope, fourth as ChatMessage, second, third)
    }
}
