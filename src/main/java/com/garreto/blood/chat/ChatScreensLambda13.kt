/*
 * Wraps one of three captured actions as a no-argument callback. Each public constructor fixes
 * `kind` at 0, 1 or 2 and places its arguments into the seven slots in its own order. `invoke`
 * casts the slots back and calls `chatScreensSend`, `chatComposerReportDialog` or
 * `chatComposerPick`. The primary constructor is private, so `kind` always matches the slot layout
 * that `invoke` expects for it.
 */
package com.garreto.blood.chat

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Shared no-argument callback; [kind] selects which captured action runs. */
class ChatScreensLambda13 private constructor(val kind: Int, val first: Any?, val second: Any?, val third: MutableState<*>, val fourth: MutableState<*>, val fifth: Any?, val sixth: Any?, val seventh: Any?) : () -> Any? {
    /**
     * Kind 0 keeps the arguments in their given order, so `invoke` passes them straight through to
     * `chatScreensSend`.
     */
    constructor(scope: CoroutineScope, text: String, firstState: MutableState<*>, secondState: MutableState<*>, thirdState: MutableState<*>, message: ChatMessage, fourthState: MutableState<*>) : this(0, scope, text, firstState, secondState, thirdState, message, fourthState)

    /**
     * Kind 1 stores `text` in slot two and `function` in slot six. `invoke` moves `text` back
     * after the three states and ends with `function`, matching this constructor's order.
     */
    constructor(scope: CoroutineScope, firstState: MutableState<*>, secondState: MutableState<*>, thirdState: MutableState<*>, text: String, fourthState: MutableState<*>, function: Function0<*>) : this(1, scope, text, firstState, secondState, thirdState, function, fourthState)

    /**
     * Kind 2 puts `scope` in slot five and `secondState` in slot four. It also swaps the two
     * functions, placing `otherFunction` in slot six and `function` in slot seven.
     */
    constructor(context: Context, launcher: ManagedActivityResultLauncher<*, *>, firstState: MutableState<*>, scope: CoroutineScope, secondState: MutableState<*>, function: Function1<*, *>, otherFunction: Function1<*, *>) : this(2, context, launcher, firstState, secondState, scope, otherFunction, function)

    /**
     * Any `kind` other than 0 or 1 takes the `else` branch, which only the kind-2 constructor
     * produces.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> chatScreensSend(first as CoroutineScope, second as String, third, fourth, fifth as MutableState<*>, sixth as ChatMessage, seventh as MutableState<*>)
        // `text` sits in `second` but is passed fifth, after the three states.
        1 -> chatComposerReportDialog(first as CoroutineScope, third, fourth, fifth as MutableState<*>, second as String, seventh as MutableState<*>, sixth as Function0<*>)
        else -> chatComposerPick(first as Context, second as ManagedActivityResultLauncher<*, *>, third, fifth as CoroutineScope, fourth, seventh as Function1<*, *>, sixth as Function1<*, *>)
    }
}
