/*
 * Takes one String and sends it, with the captured state and int counter, to
 * MyPharmacyPanel13.lambdaOne when classId is 0, or to MyPharmacyPanel14.setInfoAndReload for any
 * other value.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class MyPharmacyPanel13ExternalSyntheticLambda2 : Function1<Any?, Any?> {
    @JvmField val classId: Int
    @JvmField val state: MutableState<*>
    @JvmField val intState: MutableIntState

    /**
     * The int state comes before the state here, the reverse of the order invoke passes them in.
     */
    constructor(i: Int, mutableIntState: MutableIntState, mutableState: MutableState<*>) {
        this.classId = i
        this.state = mutableState
        this.intState = mutableIntState
    }

    override fun invoke(o: Any?): Any? {
        val i = this.classId
        val s = o as String
        when (i) {
            0 -> return MyPharmacyPanel13.lambdaOne(this.state, this.intState, s)
            else -> return MyPharmacyPanel14.setInfoAndReload(this.state as MutableState<String?>, this.intState, s)
        }
    }
}
