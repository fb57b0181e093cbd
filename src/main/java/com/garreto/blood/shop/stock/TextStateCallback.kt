/*
 * Routes one incoming argument, together with the captured value and state, to either the
 * supplier-date handler or the stock-text handler.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

// Single-argument callback that routes to the lambda body selected by [kind].
class TextStateCallback(
    @JvmField val value: Any?,
    @JvmField val state: MutableState<*>,
    @JvmField val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(arg: Any?): Any? =
        when (kind) {
            0 -> {
                // Kind 0 casts the argument to Long, so a null or non-Long argument throws here.
                val millis = arg as Long
                onSupplierDateSelected(value as String, state, millis)
            }
            else -> onStockTextChanged(arg as String, value as Function1<*, *>, state)
        }
}
