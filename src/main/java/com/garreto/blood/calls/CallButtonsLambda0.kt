/*
 * Packs the arguments of one of three click handlers into a single no-argument callable. invoke
 * picks the handler by classId and casts target and holder back to the types that handler expects.
 */
package com.garreto.blood.calls

import android.content.Context
import androidx.compose.runtime.MutableState

class CallButtonsLambda0 : Function0<Any?> {
    // Selects which of the merged lambda bodies runs.
    val classId: Int
    val target: Any?
    val function: () -> Unit
    val holder: Any?

    constructor(op: CallOp, function: () -> Unit, state: MutableState<*>, classId: Int) {
        this.classId = classId
        target = op
        this.function = function
        holder = state
    }

    constructor(function: () -> Unit, number: String, context: Context) {
        classId = 0
        this.function = function
        target = number
        holder = context
    }

    override fun invoke(): Any? =
        when (classId) {
            0 -> callNumber(function, target as String, holder as Context)
            1 -> CallRoot13Kt.performOp(target as CallOp, function, holder as MutableState<*>)
            else -> CallRoot8Kt.performOp(target as CallOp, function, holder as MutableState<*>)
        }
}
