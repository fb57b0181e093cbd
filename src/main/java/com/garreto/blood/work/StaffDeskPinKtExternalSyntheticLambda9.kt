/*
 * Carries six captured values and forwards them, when invoked, to a body in StaffDeskPinKt,
 * ContactHubScreenList1, ShopCloseCard1 or ShopCloseCardKt. Each of the four constructors sets its
 * own fixed classId from 0 to 3, so the branch taken always matches the slots that constructor
 * filled. f0 to f2 are always MutableStates, while f3 to f5 change type from one constructor to
 * another and are cast back in invoke.
 */
package com.garreto.blood.work

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.ContextScope

// Shared lambda holder; classId selects which lambda body runs and how f3..f5 are read.
class StaffDeskPinKtExternalSyntheticLambda9 : () -> Any? {
    /**
     * No constructor sets a classId above 3, so the else branch is reached only for classId 3.
     */
    override fun invoke(): Any? =
        when (classId) {
            0 -> StaffDeskPinKt.`$r8$lambda$GXmqqmnAaSlB_zaUuIZHYAUahL0`(
                (f0),
                (f1),
                (f2),
                (f3 as MutableState<Any?>),
                (f4 as MutableState<Any?>),
                (f5 as MutableState<Any?>)
            )
            // The arguments go in the order scope, f0, f1, who, f2, context, which matches the
            // second constructor's parameters rather than the field order.
            1 -> ContactHubScreenList1.`$r8$lambda$x_WYWD3I50_h_DX__dg_hSQjkBQ`(
                (f3 as CoroutineScope),
                (f0),
                (f1),
                (f4 as HubWho),
                (f2),
                (f5 as Context)
            )
            // Expects f3 to hold the String, f4 the scope and f5 a (String) -> Any function, as
            // the third constructor stores them.
            2 -> ShopCloseCard1.`$r8$lambda$LfmLUgP7VBDywkaDAjhaLNGzafI`(
                (f3 as String),
                (f4 as CoroutineScope),
                (f0),
                (f1),
                (f5 as (String) -> Any),
                (f2)
            )
            else -> ShopCloseCardKt.`$r8$lambda$Git5pVKyd86UX1ZcQjpXq8sfiv8`(
                (f4 as ContextScope),
                (f0),
                (f1),
                (f5 as String),
                (f2),
                (f3 as MutableState<Any?>)
            )
        }

    val classId: Int
    val f0: MutableState<Any?>
    val f1: MutableState<Any?>
    val f2: MutableState<Any?>
    /**
     * Slot types by classId: f3 holds a MutableState (0, 3), a CoroutineScope (1) or a String (2);
     * f4 holds a MutableState (0), a HubWho (1), a CoroutineScope (2) or a ContextScope (3); f5
     * holds a MutableState (0), a Context (1), a function (2) or a String (3).
     */
    val f3: Any
    val f4: Any
    val f5: Any

    constructor(
        state: MutableState<Any?>,
        state1: MutableState<Any?>,
        state2: MutableState<Any?>,
        state3: MutableState<Any?>,
        state4: MutableState<Any?>,
        state5: MutableState<Any?>,
    ) {
        this.classId = 0
        f0 = (state)
        f1 = (state1)
        f2 = (state2)
        f3 = (state3)
        f4 = (state4)
        f5 = (state5)
    }

    constructor(
        scope: CoroutineScope,
        state: MutableState<Any?>,
        state1: MutableState<Any?>,
        who: HubWho,
        state2: MutableState<Any?>,
        context: Context,
    ) {
        this.classId = 1
        f3 = (scope)
        f0 = (state)
        f1 = (state1)
        f4 = (who)
        f2 = (state2)
        f5 = (context)
    }

    constructor(
        s: String,
        scope: CoroutineScope,
        state: MutableState<Any?>,
        state1: MutableState<Any?>,
        function: (String) -> Any,
        state2: MutableState<Any?>,
    ) {
        this.classId = 2
        f3 = (s)
        f4 = (scope)
        f0 = (state)
        f1 = (state1)
        f5 = (function)
        f2 = (state2)
    }

    constructor(
        scope: ContextScope,
        state: MutableState<Any?>,
        state1: MutableState<Any?>,
        s: String,
        state2: MutableState<Any?>,
        state3: MutableState<Any?>,
    ) {
        // The ContextScope stored in f4 is cast back in the else branch, and that cast holds
        // because classId 3 comes only from this constructor.
        this.classId = 3
        f4 = (scope)
        f0 = (state)
        f1 = (state1)
        f5 = (s)
        f2 = (state2)
        f3 = (state3)
    }
}
