/*
 * Routes a two-argument call by classId. With 0, the arguments are two Ints and arg0 is a
 * MutableIntState handed to MyPharmacyKt.myPharmacyLambdaG. With any other value, they are a
 * String and a Boolean and arg0 is an RxSaleLine for the RxSaleOffer helper. The three states are
 * forwarded unchanged in both cases.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class MyPharmacyExternalSyntheticLambda8 : Function2<Any?, Any?, Any?> {
    @JvmField val classId: Int
    @JvmField val arg0: Any?
    @JvmField val state1: MutableState<*>
    @JvmField val state2: MutableState<*>
    @JvmField val state3: MutableState<*>

    /**
     * arg0 is untyped because its kind depends on classId, so passing the wrong kind only fails at
     * invoke, with a ClassCastException.
     */
    constructor(obj: Any?, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, i: Int) {
        this.classId = i
        this.arg0 = obj
        this.state1 = mutableState
        this.state2 = mutableState2
        this.state3 = mutableState3
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        when (this.classId) {
            0 -> {
                val intValue = o as Int
                val intValue1 = o1 as Int
                return MyPharmacyKt.myPharmacyLambdaG(this.arg0 as MutableIntState, this.state1, this.state2, this.state3, intValue, intValue1)
            }
            else -> {
                val s = o as String
                val booleanValue = o1 as Boolean
                val line = this.arg0 as RxSaleLine
                return `PharmacyBooksKt$RxSaleOffer$7`.pharmacyBooksRxSaleOfferLambda(line, this.state1, this.state2, this.state3, s, booleanValue)
            }
        }
    }
}
