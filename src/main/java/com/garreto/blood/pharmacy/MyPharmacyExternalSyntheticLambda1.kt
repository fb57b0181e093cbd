/*
 * Adapts a two-argument call (a Composer and an Int) into one of two composable helpers in
 * MyPharmacyKt. It passes along the pharmacy, the onSaved callback and a changed mask captured at
 * construction, and classId picks which helper runs.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.Composer

class MyPharmacyExternalSyntheticLambda1 : Function2<Any?, Any?, Any?> {
    @JvmField val classId: Int
    @JvmField val pharmacy: Pharmacy
    @JvmField val onSaved: Function0<*>
    @JvmField val changed: Int

    /**
     * The fourth argument becomes classId and the third becomes changed, so callers must keep that
     * order.
     */
    constructor(pharmacy: Pharmacy, function: Function0<*>, i: Int, i2: Int) {
        this.classId = i2
        this.pharmacy = pharmacy
        this.onSaved = function
        this.changed = i
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        val i = this.classId
        val composer = o as Composer
        val intValue = o1 as Int
        when (i) {
            0 -> return MyPharmacyKt.myPharmacyLambdaA(pharmacy, onSaved, changed, composer, intValue)
            else -> return MyPharmacyKt.myPharmacyLambdaB(pharmacy, onSaved, changed, composer, intValue)
        }
    }
}
