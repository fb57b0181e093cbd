/*
 * Packs the arguments of one of two zero-argument actions into a single object and, when invoked,
 * forwards them to runSupplierAction or StockAsk3.launchAsk. Each constructor fixes classId and
 * fills the shared fields with its own types, and invoke uses classId to cast them back, so what a
 * field holds depends on which constructor built the object.
 */
package com.garreto.blood.labstock

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class LabStockSuppliersLambda10 : Function0<Unit> {
    @JvmField
    val classId: Int

    @JvmField
    val contextOrScope: Any?

    @JvmField
    val callbackOrState: Any?

    @JvmField
    val state: MutableState<*>

    @JvmField
    val counterOrCallback: Any?

    constructor(context: Context, onDone: Function0<Unit>, state: MutableState<*>, counter: MutableIntState) {
        // classId 0 marks the Context, callback, state and counter layout that invoke casts back
        // for runSupplierAction.
        this.classId = 0
        this.contextOrScope = context
        this.callbackOrState = onDone
        this.state = state
        this.counterOrCallback = counter
    }

    constructor(scope: CoroutineScope, state: MutableState<*>, state1: MutableState<*>, callback: Function1<*, *>) {
        this.classId = 1
        this.contextOrScope = scope
        this.state = state
        this.callbackOrState = state1
        this.counterOrCallback = callback
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Any classId other than 0 takes the launchAsk branch; only the two constructors set it,
        // to 0 or 1.
        when (classId) {
            0 -> runSupplierAction(
                contextOrScope as Context,
                callbackOrState as Function0<Unit>,
                state,
                counterOrCallback as MutableIntState
            )
            else -> StockAsk3.launchAsk(
                contextOrScope as CoroutineScope,
                state,
                callbackOrState as MutableState<*>,
                counterOrCallback as Function1<*, *>
            )
        }
    }
}
