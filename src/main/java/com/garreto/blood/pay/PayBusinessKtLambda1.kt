/*
 * Holds a string, a flag and one further captured value, and on a no-argument call hands them to
 * one of two handlers, returning that handler's result. The constructor used fixes the handler:
 * the form with two Strings goes to onTextPairAction, and the form with a MutableState goes to
 * BizGatewayFormContent.onStateAction.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState

class PayBusinessKtLambda1 : Function0<Any?> {
    val flag: Boolean
    val first: String
    // Chooses which captured call invoke() forwards to.
    val classId: Int
    val second: Any?

    constructor(c: String, mutableState: MutableState<Boolean>, z: Boolean) : super() {
        classId = 1
        flag = z
        first = c
        second = mutableState
    }

    constructor(context: String, context2: String, z: Boolean) : super() {
        classId = 0
        first = context
        second = context2
        flag = z
    }

    override fun invoke(): Any? = when (classId) {
        0 -> {
            onTextPairAction(
                first,
                second as String,
                flag,
            )
        }

        else -> {
            BizGatewayFormContent.onStateAction(
                first,
                second as MutableState<Boolean>,
                flag,
            )
        }
    }
}
