/*
 * Runs one of four actions, casting its two untyped stored values back to the types that action
 * needs.
 */
package com.garreto.blood.listings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Shared no-argument callback; classId selects the action that runs.
class FilterBarExternalSyntheticLambda6 private constructor(
    val classId: Int,
    val first: Any?,
    val second: Any?
) : Function0<Any?> {

    /**
     * Fixes classId 3 and stores intState first and state second, the reverse of the argument
     * order, which the else branch of invoke relies on.
     */
    constructor(state: MutableState<*>, intState: MutableIntState) : this(3, intState, state)

    /**
     * Any id other than 0, 1 or 2 reaches the else branch and casts first to MutableIntState.
     */
    constructor(function: Function1<*, *>, value: Any?, classId: Int) : this(classId, function, value)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? =
        when (classId) {
            0 -> filterBarApplySelection(first as Function1<*, *>, second as MutableState<*>)
            1 -> LocationNearMeItem.selectNearMe(first as (Boolean) -> Unit, second as () -> Unit)
            2 -> listingControlsSelectType(first as Function1<*, *>, second as ListingType)
            else -> {
                val state = second as MutableState<*>
                rateDialogApplyRating(first as MutableIntState, state)
            }
        }
}
