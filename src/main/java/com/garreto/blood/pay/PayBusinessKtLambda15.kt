/*
 * Binds a state holder and a count, so that a PayMethod picked later is passed, as the last
 * argument, to onPayMethodSelected.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState

class PayBusinessKtLambda15 : Function1<PayMethod, Any?> {
    val state: MutableState<*>
    val count: Int

    constructor(i: Int, mutableState: MutableState<*>) : super() {
        state = mutableState
        count = i
    }

    override fun invoke(payMethod: PayMethod): Any? = onPayMethodSelected(
        state,
        count,
        payMethod,
    )
}
