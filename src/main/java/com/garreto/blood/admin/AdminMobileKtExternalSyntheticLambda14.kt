/*
 * Packs nine captured values into a single shared field layout so that two unrelated one-argument
 * bodies can share the class. Each public constructor fixes the id and places its arguments into
 * the f$ fields. invoke casts the untyped fields back to what its body needs. The constructor used
 * and the body run must therefore match, since the casts assume that constructor's layout.
 */
package com.garreto.blood.admin

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.garreto.blood.rx.PharmOrder
import com.garreto.blood.rx.`$r8$lambda$jp4xp6gNOaWuWroLqo8H8vfc_RE`
import kotlinx.coroutines.internal.ContextScope

// Shared one-argument lambda; $r8$classId selects which body runs and how the Object fields are read.
class AdminMobileKtExternalSyntheticLambda14 private constructor(
    @JvmField val `$r8$classId`: Int,
    @JvmField val `f$0`: MutableState<*>,
    @JvmField val `f$1`: ContextScope,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: MutableState<*>,
    @JvmField val `f$4`: Any,
    @JvmField val `f$5`: Any,
    @JvmField val `f$6`: Any,
    @JvmField val `f$7`: Boolean,
    @JvmField val `f$8`: Any
) : Function1<Any?, Any?> {

    /**
     * Fixes id 0 and stores its arguments in order: f$0 to f$6 and f$8 hold states, f$1 the scope
     * and f$7 the flag.
     */
    constructor(
        state: MutableState<*>,
        scope: ContextScope,
        state1: MutableState<*>,
        state2: MutableState<*>,
        state3: MutableState<*>,
        state4: MutableState<*>,
        state5: MutableState<*>,
        z: Boolean,
        state6: MutableState<*>
    ) : this(0, state, scope, state1, state2, state3, state4, state5, z, state6)

    /**
     * Fixes id 1 but stores state before scope, so f$0 holds state and f$1 the scope; f$4 to f$6
     * hold the order, context and function, and f$8 the second function.
     */
    constructor(
        scope: ContextScope,
        state: MutableState<*>,
        state1: MutableState<*>,
        order: PharmOrder,
        z: Boolean,
        context: Context,
        function: Function0<*>,
        state2: MutableState<*>,
        function1: Function0<*>
    ) : this(1, state, scope, state1, state2, order, context, function, z, function1)

    override fun invoke(obj: Any?): Any? {
        return when (`$r8$classId`) {
            // Body 0 receives a LazyListScope, and its four Object fields must be states or the
            // casts throw.
            0 -> `$r8$lambda$wa33_U_Rl_EFM8SVzezot5B_mzU`(
                `f$0`, `f$1`, `f$2`, `f$3`,
                `f$4` as MutableState<*>, `f$5` as MutableState<*>, `f$6` as MutableState<*>,
                `f$7`, `f$8` as MutableState<*>, obj as LazyListScope
            )
            else -> `$r8$lambda$jp4xp6gNOaWuWroLqo8H8vfc_RE`(
                `f$1`, `f$0`, `f$2`, `f$4` as PharmOrder, `f$7`,
                `f$5` as Context, `f$6` as Function0<*>, `f$3`, `f$8` as Function0<*>, obj as String
            )
        }
    }
}
