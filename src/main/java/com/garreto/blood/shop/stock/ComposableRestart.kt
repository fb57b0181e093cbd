/*
 * Re-invokes one of five composables with a Composer and an Int, passing along three captured
 * values and a captured changed-flags word. The secondary constructor swaps its last two function
 * arguments, storing the Function0 in second and the Function1 in third, which is the layout kinds
 * 1, 2 and the default branch cast to.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.Composer

// Composable content taking (Composer, changed flags); [kind] selects the function to call.
class ComposableRestart(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Function<*>,
    @JvmField val changed: Int,
    @JvmField val kind: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * composerArg and changedArg are supplied by the caller on each invoke, while changed is fixed
     * when the instance is built, and every branch passes both to its handler.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? =
        when (kind) {
            0 -> {
                val composer = composerArg as Composer
                val intValue = changedArg as Int
                val onAction = third as Function0<*>
                val flags = changed
                // Kind 0 casts both second and third to Function0, unlike every other branch,
                // which treats third as a Function1.
                restartSupplierRow(first as Supplier, second as Function0<*>, onAction, flags, composer, intValue)
            }
            1 -> {
                val composer = composerArg as Composer
                val intValue = changedArg as Int
                val onAction = second as Function0<*>
                val flags = changed
                restartBuyLineRow(first as BuyLine, third as Function1<*, *>, onAction, flags, composer, intValue)
            }
            2 -> {
                val composer = composerArg as Composer
                val intValue = changedArg as Int
                val onChange = third as Function1<*, *>
                val onAction = second as Function0<*>
                val flags = changed
                restartConfirmReturnDialog(first as String, onAction, onChange, flags, composer, intValue)
            }
            3 -> {
                val composer = composerArg as Composer
                val intValue = changedArg as Int
                val list = first as List<*>
                val onChange = third as Function1<*, *>
                val flags = changed
                // Kind 3 keeps the String in second and the list in first, then passes them to the
                // handler in the order (second, first).
                restartStockFlagsCard(second as String, list, onChange, flags, composer, intValue)
            }
            else -> {
                val composer = composerArg as Composer
                val intValue = changedArg as Int
                restartSupplierList(first as List<*>, second as Function0<*>, third as Function1<*, *>, changed, composer, intValue)
            }
        }

    constructor(first: Any?, onChange: Function1<*, *>, onAction: Function0<*>, changed: Int, kind: Int) :
        this(first, onAction, onChange, changed, kind)
}
