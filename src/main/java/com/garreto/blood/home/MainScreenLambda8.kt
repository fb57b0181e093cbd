package com.garreto.blood.home

import androidx.compose.runtime.MutableState

/** No-argument lambda over a captured function and value; [variant] selects the captured call. */
class MainScreenLambda8(
    private val function: Function<*>,
    private val arg: Any?,
    private val variant: Int
) : () -> Any? {

    /**
     * function must be a Function0 for variant 0 and a Function1 for any other variant. Nothing
     * checks this before the cast.
     */
    override fun invoke(): Any? =
        when (variant) {
            0 -> invokeWithState(function as Function0<*>, arg as MutableState<*>)
            else -> ongoingItemClick(function as Function1<*, *>, arg as OngoingItem)
        }
}
