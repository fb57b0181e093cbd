/*
 * Binds one Tip to a callback so the pair can be passed as a no-argument action.
 */
package com.garreto.blood.community

internal class OpenTipAction(
    private val onOpenTip: (Tip) -> Unit,
    private val t: Tip,
) : () -> Unit {
    override fun invoke() = onOpenTip(t)
}
