/*
 * Binds a DeskSession to a no-argument function: variant 0 reads its status, and any other variant
 * runs the approve action.
 */
package com.garreto.blood.shop.counter

internal class DeskSessionLambda(
    private val session: DeskSession,
    private val variant: Int,
) : () -> Any? {
    override fun invoke(): Any? =
        when (variant) {
            0    -> deskSessionStatus(this.session)
            else -> DeskApproveDialog3.approveAction(this.session)
        }
}
