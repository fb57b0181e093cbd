/*
 * Forwards a pair of Int arguments to MyPharmacyKt.myPharmacyLambdaC together with one captured
 * int state and two captured states. Arguments that are not Ints make the casts throw
 * ClassCastException.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class MyPharmacyExternalSyntheticLambda11 : Function2<Any?, Any?, Any?> {
    @JvmField val intState: MutableIntState
    @JvmField val state: MutableState<*>
    @JvmField val otherState: MutableState<*>

    /**
     * Parameters arrive as state, int state, state, but invoke passes the int state first.
     */
    constructor(mutableState: MutableState<*>, mutableIntState: MutableIntState, mutableState2: MutableState<*>) {
        this.intState = mutableIntState
        this.state = mutableState
        this.otherState = mutableState2
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        val intValue = o as Int
        val intValue1 = o1 as Int
        return MyPharmacyKt.myPharmacyLambdaC(this.intState, this.state, this.otherState, intValue, intValue1)
    }
}
