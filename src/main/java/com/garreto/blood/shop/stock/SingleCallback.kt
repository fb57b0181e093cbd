/*
 * Forwards one argument with one captured target: kind 0 updates supplier text from a String, and
 * any other kind describes a StockItem on a semantics receiver.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

// Single-argument callback over one captured value; [kind] selects the lambda body to run.
class SingleCallback(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(arg: Any?): Any? =
        when (kind) {
            0 -> updateSupplierText(target as MutableState<*>, arg as String)
            else -> StockItemRowSemantics.describe(target as StockItem, arg as SemanticsPropertyReceiver)
        }
}
