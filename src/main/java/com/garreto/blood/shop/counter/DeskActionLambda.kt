/*
 * Packs a target and a variant into a no-argument function; variant 0 needs a CoroutineScope
 * target, and any other variant needs a one-argument function.
 */
package com.garreto.blood.shop.counter

import kotlinx.coroutines.CoroutineScope

internal class DeskActionLambda(
    private val target: Any,
    private val variant: Int,
) : () -> Any? {
    override fun invoke(): Any? =
        when (variant) {
            0    -> deskScopeAction(this.target as CoroutineScope)
            else -> deskFunctionAction(this.target as (Any?) -> Any?)
        }
}
