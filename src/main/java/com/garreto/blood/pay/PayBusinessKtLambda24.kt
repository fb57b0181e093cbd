/*
 * Binds one Int and, on a no-argument call, passes it to onIndexAction when classId is 0 and to
 * onReceiptIndexAction otherwise.
 */
package com.garreto.blood.pay

import com.garreto.blood.invoice.onReceiptIndexAction

class PayBusinessKtLambda24 : Function0<Any?> {
    // Chooses which captured call invoke() forwards to.
    val classId: Int
    val value: Int

    constructor(i: Int, i2: Int) : super() {
        classId = i2
        value = i
    }

    override fun invoke(
    ): Any? = when(classId) {
        0 -> {
            onIndexAction(value)
        }

        else -> {
            onReceiptIndexAction(value)
        }
    }
}
