/*
 * Holds a MedAvail and a callback and, when invoked, forwards both to one of two RxAvailKt
 * functions.
 */
package com.garreto.blood.rx

class RxAvailKtExternalSyntheticLambda0(
    val avail: MedAvail,
    val callback: Function1<Any?, Unit>,
    val classId: Int,
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Only classId 0 reaches the first function; every other value falls through to the
        // second.
        return when (classId) {
            0 -> RxAvailKt.`loadMedAvail$lambda$3`(avail, callback)
            else -> RxAvailKt.`refreshMedAvail$lambda$6$lambda$5`(avail, callback)
        }
    }
}
