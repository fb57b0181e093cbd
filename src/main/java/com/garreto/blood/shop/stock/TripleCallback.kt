/*
 * Takes one argument and forwards it, with three captured values, to a handler picked by kind. The
 * private primary constructor is reached only through three public ones. The Context form fixes
 * kind 0 and the List form fixes kind 1. The state-first form takes kind from the caller, so only
 * that form can produce kind 2 or the default branch.
 */
package com.garreto.blood.shop.stock

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Single-argument callback over three captured values; [kind] selects the lambda body to run.
class TripleCallback private constructor(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val state: MutableState<*>
) : Function1<Any?, Any?> {

    constructor(context: Context, onDone: Function0<*>, state: MutableState<*>) :
        this(0, context, onDone, state)

    override fun invoke(arg: Any?): Any? =
        when (kind) {
            0 -> {
                val purchaseReturn = arg as PurchaseReturn
                onPurchaseReturnSaved(first as Context, second as Function0<*>, state, purchaseReturn)
            }
            1 -> {
                val text = arg as String
                StockItemsToolbar.onSearchChanged(first as List<*>, state, second as MutableState<*>, text)
            }
            2 -> {
                val item = arg as StockItem
                onStockItemPicked(state, first as Context, second as MutableIntState, item)
            }
            else -> {
                val intValue = arg as Int
                val otherState = first as MutableState<*>
                val intState = second as MutableIntState
                selectPendingPage(state, otherState, intState, intValue)
            }
        }

    /**
     * Stores intState as second, which kind 2 and the default branch cast back to MutableIntState.
     */
    constructor(state: MutableState<*>, first: Any?, intState: MutableIntState, kind: Int) :
        this(kind, first, intState, state)

    /**
     * The list is stored as first and otherState as second, matching the casts in the search
     * branch.
     */
    constructor(list: List<*>, state: MutableState<*>, otherState: MutableState<*>) :
        this(1, list, otherState, state)
}
