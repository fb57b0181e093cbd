/*
 * Holds eleven captured values in fixed slots and runs one of three bodies with them when invoked.
 * The first constructor takes classId from its caller and fills f8 with a (String, String)
 * function, f9 with a MutableLongState and f10 with a MutableState, as branches 0 and 1 expect.
 * The second constructor fixes classId at 2 and reuses those slots for a String, a Context and a
 * five-argument function, as the else branch expects. Every field is a val set once in a
 * constructor.
 */
package com.garreto.blood.work

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.garreto.blood.invoice.CashCountKt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.ContextScope

// Shared lambda holder; classId selects which lambda body runs and how f8..f10 are read.
class StaffDeskPinKtExternalSyntheticLambda8 : () -> Any? {
    /**
     * Each branch's casts succeed only when classId matches the constructor that filled the
     * fields; for example, passing 2 to the first constructor reaches the else branch and fails
     * when it casts f8 to String.
     */
    override fun invoke(): Any? =
        when (classId) {
            0 -> StaffDeskPinKt.`$r8$lambda$5zQn3GGbB1L_RGnRCNgf_mRSNds`(
                (f0 as ContextScope),
                (f1),
                (f2),
                (f3),
                (f4),
                (f5),
                (f6),
                (f7),
                (f8 as (String, String) -> Any),
                (f9 as MutableLongState),
                (f10 as MutableState<Any?>)
            )
            // Reads the same eleven fields in the same order as branch 0; only the target body
            // differs.
            1 -> StaffDeskPinKt.`$r8$lambda$MLvLNnL5ipIII6Hu9BlGpL7LdEg`(
                (f0 as ContextScope),
                (f1),
                (f2),
                (f3),
                (f4),
                (f5),
                (f6),
                (f7),
                (f8 as (String, String) -> Any),
                (f9 as MutableLongState),
                (f10 as MutableState<Any?>)
            )
            else -> CashCountKt.`$r8$lambda$wPT0wKHPjVPyoiJi1nU0Kw0giYI`(
                (f0),
                (f1),
                (f2),
                (f3),
                (f4),
                (f10 as (String, String, String, Uri?, String?) -> Any),
                (f8 as String),
                (f5),
                (f6),
                (f9 as Context),
                (f7)
            )
        }

    val classId: Int
    /**
     * Declared as CoroutineScope, so the first constructor's ContextScope is stored widened, and
     * branches 0 and 1 cast it back.
     */
    val f0: CoroutineScope
    val f1: MutableState<Any?>
    val f2: MutableState<Any?>
    val f3: MutableState<Any?>
    val f4: MutableState<Any?>
    val f5: MutableState<Any?>
    val f6: MutableState<Any?>
    val f7: MutableState<Any?>
    val f8: Any
    val f9: Any
    val f10: Any

    constructor(
        scope: ContextScope,
        state: MutableState<Any?>,
        state1: MutableState<Any?>,
        state2: MutableState<Any?>,
        state3: MutableState<Any?>,
        state4: MutableState<Any?>,
        state5: MutableState<Any?>,
        state6: MutableState<Any?>,
        function: (String, String) -> Any,
        state7: MutableLongState,
        state8: MutableState<Any?>,
        i: Int,
    ) {
        this.classId = i
        f0 = (scope)
        f1 = (state)
        f2 = (state1)
        f3 = (state2)
        f4 = (state3)
        f5 = (state4)
        f6 = (state5)
        f7 = (state6)
        f8 = (function)
        f9 = (state7)
        f10 = (state8)
    }

    /**
     * The else branch passes the fields as f0 to f4, f10, f8, f5, f6, f9, f7, which is exactly
     * this constructor's parameter order, not the field order.
     */
    constructor(
        scope: CoroutineScope,
        state: MutableState<Any?>,
        state1: MutableState<Any?>,
        state2: MutableState<Any?>,
        state3: MutableState<Any?>,
        function: (String, String, String, Uri?, String?) -> Any,
        s: String,
        state4: MutableState<Any?>,
        state5: MutableState<Any?>,
        context: Context,
        state6: MutableState<Any?>,
    ) {
        // Fixed at 2 because only the else branch reads the slots the way this constructor fills
        // them.
        this.classId = 2
        f0 = (scope)
        f1 = (state)
        f2 = (state1)
        f3 = (state2)
        f4 = (state3)
        f10 = (function)
        f8 = (s)
        f5 = (state4)
        f6 = (state5)
        f9 = (context)
        f7 = (state6)
    }
}
