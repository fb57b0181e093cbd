/*
 * Adapts a one-argument call to one of two handlers using up to five captured objects. Two public
 * constructors fix kind. The ComposableLambdaImpl form gives kind 0 and feeds a LazyListScope into
 * supplierListItems. The CoroutineScope form gives kind 1 and feeds a StockFlag into the toolbar's
 * flag handler.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import kotlinx.coroutines.CoroutineScope

// Single-argument callback over several captured states; [kind] selects the lambda body to run.
class ScopedStateCallback private constructor(
    @JvmField val kind: Int,
    @JvmField val owner: Any?,
    @JvmField val state1: MutableState<*>,
    @JvmField val state2: MutableState<*>,
    @JvmField val state3: MutableState<*>,
    @JvmField val extra: Any?
) : Function1<Any?, Any?> {

    /**
     * Stores fourthState in extra, which kind 0 casts back to MutableState.
     */
    constructor(
        content: ComposableLambdaImpl,
        state: MutableState<*>,
        otherState: MutableState<*>,
        thirdState: MutableState<*>,
        fourthState: MutableState<*>
    ) : this(0, content, state, otherState, thirdState, fourthState)

    override fun invoke(arg: Any?): Any? =
        when (kind) {
            0 -> {
                val scope = arg as LazyListScope
                val content = owner as ComposableLambdaImpl
                val state = state2
                val otherState = state3
                supplierListItems(content, state1, state, otherState, extra as MutableState<*>, scope)
            }
            else -> {
                val flag = arg as StockFlag
                val onFlag = extra as Function2<*, *, *>
                val state = state2
                StockItemsToolbar.onFlagSelected(owner as CoroutineScope, state1, onFlag, state, state3, flag)
            }
        }

    /**
     * onFlag is passed third but stored last as extra, so state1, state2 and state3 keep their
     * roles and the handler receives (scope, state, onFlag, otherState, thirdState, flag).
     */
    constructor(
        scope: CoroutineScope,
        state: MutableState<*>,
        onFlag: Function2<*, *, *>,
        otherState: MutableState<*>,
        thirdState: MutableState<*>
    ) : this(1, scope, state, otherState, thirdState, onFlag)
}
