/*
 * Bundles one int state and two state holders, and when called with two arguments casts both to
 * Int and passes them after the three states to one LabScreensKt function.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class `LabScreensKt$$ExternalSyntheticLambda37`(
    state: MutableState<*>?,
    state1: MutableIntState?,
    state2: MutableState<*>?
) : Function2<Any?, Any?, Any?> {
    /**
     * This field takes the second constructor argument and f$1 the first, so the target receives
     * the int state before the others.
     */
    @JvmField val `f$0`: MutableIntState? = state1
    @JvmField val `f$1`: MutableState<*>? = state
    @JvmField val `f$2`: MutableState<*>? = state2

    override fun invoke(o: Any?, o1: Any?): Any? {
        return LabScreensKt.`$r8$lambda$R_43X3ay8ezNNiPyIRUYQ1o_zBc`(`f$0`, `f$1`, `f$2`, o as Int, o1 as Int)
    }
}
