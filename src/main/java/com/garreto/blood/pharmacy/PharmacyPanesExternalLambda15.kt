/*
 * One click handler type with three constructors, which set classId to 0, 1 or 2. Each constructor
 * puts its arguments into the same eight fields in different slots, and invoke casts them back by
 * classId. A field's meaning therefore depends on classId. For example, head is a Context for 0, a
 * CoroutineScope for 1 and a PharmOrder for 2, while tail is a MutableState for 0 and 2 but a
 * Function3 for 1.
 */
package com.garreto.blood.pharmacy

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.rx.PharmOrder
import kotlinx.coroutines.CoroutineScope

// Shared holder for three click lambdas; each constructor sets its own classId.
class PharmacyPanesExternalLambda15 : () -> Any? {
    @JvmField val classId: Int
    @JvmField val head: Any?
    @JvmField val firstState: MutableState<*>
    @JvmField val payload: Any?
    @JvmField val secondState: MutableState<*>
    @JvmField val thirdState: MutableState<*>
    @JvmField val fourthState: MutableState<*>
    @JvmField val tail: Any?

    constructor(
        context: Context,
        state: MutableState<*>,
        state1: MutableState<*>,
        state2: MutableState<*>,
        state3: MutableState<*>,
        state4: MutableState<*>,
        scope: CoroutineScope,
    ) {
        classId = 0
        head = context
        firstState = state
        payload = scope
        secondState = state1
        thirdState = state2
        fourthState = state3
        tail = state4
    }

    /**
     * Each branch's casts only hold for values stored by its own constructor. A new constructor or
     * a changed slot must match the branch it selects, or invoke throws ClassCastException.
     */
    override fun invoke(): Any? {
        return when (classId) {
            0 -> {
                val scope = payload as CoroutineScope
                val state = secondState
                val state1 = thirdState
                // The states reach pharmacyStartAction in the constructor's order: state, state1,
                // state2, state3, then state4 from tail.
                pharmacyStartAction(head as Context, firstState, state, state1, fourthState, tail as MutableState<*>, scope)
            }
            1 -> {
                val state = secondState
                val list = payload as List<*>
                // The Function3 goes third and the list fifth, which matches the parameter order
                // of the classId 1 constructor.
                PharmacyRatingDialogLambda.ratingSubmit(head as CoroutineScope, firstState, tail as Function3<*, *, *, *>, state, list, thirdState, fourthState)
            }
            else -> {
                val state = secondState
                val state1 = thirdState
                PharmacyOrdersPaneOrderCard.orderCardClick(head as PharmOrder, payload as CoroutineScope, firstState, state, state1, fourthState, tail as MutableState<*>)
            }
        }
    }

    constructor(
        order: PharmOrder,
        scope: CoroutineScope,
        state: MutableState<*>,
        state1: MutableState<*>,
        state2: MutableState<*>,
        state3: MutableState<*>,
        state4: MutableState<*>,
    ) {
        classId = 2
        head = order
        payload = scope
        firstState = state
        secondState = state1
        thirdState = state2
        fourthState = state3
        tail = state4
    }

    constructor(
        scope: CoroutineScope,
        state: MutableState<*>,
        function: Function3<*, *, *, *>,
        state1: MutableState<*>,
        list: List<*>,
        state2: MutableState<*>,
        state3: MutableState<*>,
    ) {
        classId = 1
        head = scope
        firstState = state
        tail = function
        secondState = state1
        payload = list
        thirdState = state2
        fourthState = state3
    }
}
