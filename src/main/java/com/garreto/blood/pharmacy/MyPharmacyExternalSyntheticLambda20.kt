/*
 * Holds an action and two states and, when invoked, hands all three in the same order to one of
 * four helpers chosen by classId. Selector 0 goes to MyPharmacyKt, while 1 and 2 go to the first
 * two PharmacyOrdersPane helpers and any other value reaches the third.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

class MyPharmacyExternalSyntheticLambda20 : Function0<Any?> {
    @JvmField val classId: Int
    @JvmField val action: Function0<*>
    @JvmField val state: MutableState<*>
    @JvmField val otherState: MutableState<*>

    /**
     * classId comes last in the constructor but is stored first; callers pick the helper through
     * it.
     */
    constructor(function0: Function0<*>, mutableState: MutableState<*>, mutableState2: MutableState<*>, i: Int) {
        this.classId = i
        this.action = function0
        this.state = mutableState
        this.otherState = mutableState2
    }

    override fun invoke(): Any? {
        when (this.classId) {
            0 -> return MyPharmacyKt.myPharmacyLambdaE(this.action, this.state, this.otherState)
            1 -> return `PharmacyPanesKt$PharmacyOrdersPane$2`.pharmacyOrdersPaneLambdaA(this.action, this.state, this.otherState)
            2 -> return `PharmacyPanesKt$PharmacyOrdersPane$2`.pharmacyOrdersPaneLambdaB(this.action, this.state, this.otherState)
            else -> return `PharmacyPanesKt$PharmacyOrdersPane$2`.pharmacyOrdersPaneLambdaC(this.action, this.state, this.otherState)
        }
    }
}
