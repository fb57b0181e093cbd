/*
 * Routes a no-argument call to one of four targets, each receiving both states in constructor
 * order.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState

/** Callback over two states whose target is chosen by [classId]. */
class AmbExpensesSyntheticLambda23(
    val first: MutableState<*>,
    val second: MutableState<*>,
    val classId: Int,
) : Function0<Any?> {
    /**
     * Unlike its siblings, this class takes classId as the last constructor argument. Any value
     * other than 0, 1 or 2 takes the final branch.
     */
    override fun invoke(): Any? {
        return when (classId) {
            0 -> AmbExpensesKt.`$r8$lambda$GGDM_H84G7WTdKLux2VEY3jplYY`(first, second)
            1 -> AmbulanceEditDialogKt.`$r8$lambda$lba_sjwZl5eANQRKh3_ZG08hSnI`(first, second)
            2 -> AmbulanceFinderKt.`$r8$lambda$vsaawY2wZ5HgyuiQYEtXbW7lsRM`(first, second)
            else -> MyAmbulancesKt.`$r8$lambda$BpKjZum1OBBO91WBitAJ2NLY0Ho`(first, second)
        }
    }
}
