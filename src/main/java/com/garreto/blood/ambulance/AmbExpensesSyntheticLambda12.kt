/*
 * Routes a no-argument call over a counter and a state to one of three targets. Id 1, which
 * AmbExpensesPane16 uses, passes them as (sel, bump), while the others pass (bump, sel).
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Callback over a counter and a selection state whose target is chosen by [classId]. */
class AmbExpensesSyntheticLambda12(
    val classId: Int,
    val bump: MutableIntState,
    val sel: MutableState<*>,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (classId) {
            0 -> AmbExpensesKt.`$r8$lambda$r5Nbg6Y_V9odXJYtgtr6RE2f8pk`(bump, sel)
            1 -> AmbExpensesPane16.clearSelection(sel, bump)
            else -> MyAmbulancesKt.`$r8$lambda$M_zwcEahj36Wq9T7OVY7SUlJxC0`(bump, sel)
        }
    }
}
