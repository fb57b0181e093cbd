/*
 * Forwards a three-argument call to one of two fixed targets, together with the captured states.
 * The public constructors fix classId, so fourth is a state for 0 and a ListDraft for 1, which
 * matches the casts in invoke.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState
import com.garreto.blood.listings.ListDraft

/** Three-argument callback whose target is chosen by [classId]. */
class AmbExpensesSyntheticLambda10 private constructor(
    val classId: Int,
    val first: MutableState<*>,
    val second: MutableState<*>,
    val third: MutableState<*>,
    val fourth: Any,
) : Function3<Any?, Any?, Any?, Any?> {
    constructor(state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>) : this(0, state, state1, state2, state3)
    constructor(draft: ListDraft, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>) : this(1, state, state1, state2, draft)
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return when (classId) {
            // A null argument passes these casts, but an argument of another type throws
            // ClassCastException.
            0 -> AmbExpensesKt.`$r8$lambda$s4NrStA9hH99tYIW14GCzpTJGy4`(first, second, third, fourth as MutableState<*>, p1 as String?, p2 as Long?, p3 as Long?)
            else -> AmbulanceFinderKt.`$r8$lambda$KzV0lSVsI8Y2qrp1kIaAyNUiv80`(fourth as ListDraft, first, second, third, p1 as String?, p2 as Int?, p3 as Int?)
        }
    }
}
