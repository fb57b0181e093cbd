/*
 * Stores the arguments of one of two actions so that a single no-argument handler can be passed
 * around. The good constructor records kind 0 with a one-argument callback, and the lot
 * constructor records kind 1 with a two-argument callback. Invoking the handler casts the fields
 * back and calls tap or saveCount.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Click handler shared by the use dialog and the count-lot dialog; [kind] picks which one runs. */
internal class LabStockItemsUseDialog3ExternalSyntheticLambda0 : () -> Any? {
    /**
     * The value is 0 for the good constructor and 1 for the lot constructor. Any other value would
     * also reach saveCount.
     */
    private val kind: Int
    /**
     * Holds a nullable StockGood for kind 0 or a StockLot for kind 1.
     */
    private val subject: Any?
    private val scope: CoroutineScope
    private val callback: Function<*>
    private val busy: MutableState<*>
    private val err: MutableState<*>
    private val amount: Double?
    private val input: MutableState<*>

    constructor(
        good: StockGood?,
        scope: CoroutineScope,
        onDone: Function1<*, *>,
        busy: MutableState<*>,
        err: MutableState<*>,
        amount: Double?,
        qty: MutableState<*>,
    ) {
        kind = 0
        subject = good
        this.scope = scope
        callback = onDone
        this.busy = busy
        this.err = err
        this.amount = amount
        input = qty
    }

    constructor(
        scope: CoroutineScope,
        busy: MutableState<*>,
        err: MutableState<*>,
        lot: StockLot,
        amount: Double?,
        input: MutableState<*>,
        onDone: Function2<*, *, *>,
    ) {
        kind = 1
        this.scope = scope
        this.busy = busy
        this.err = err
        subject = lot
        this.amount = amount
        this.input = input
        callback = onDone
    }

    /**
     * The casts hold because each constructor sets kind together with the matching subject and
     * callback types.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> tap(subject as StockGood?, scope, callback as Function1<*, *>, busy, err, amount, input)
        else -> saveCount(scope, busy, err, subject as StockLot, amount, input, callback as Function2<*, *, *>)
    }
}
