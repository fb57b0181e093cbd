/*
 * Builds a no-argument action that passes a fixed flag either to a Boolean MutableState or to a
 * callback, chosen by which public constructor created it.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

// classId 0 holds a MutableState, classId 1 holds a callback.
internal class DoctorPatientsLambda15 private constructor(
    private val classId: Int,
    private val target: Any,
    private val flag: Boolean
) : () -> Any? {

    /**
     * Each public constructor sets classId to match the type it stores, so the casts in invoke
     * line up with target.
     */
    constructor(function: Function1<Any?, Unit>, flag: Boolean) : this(1, function, flag)

    constructor(flag: Boolean, state: MutableState<Boolean>) : this(0, state, flag)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? =
        when (classId) {
            0 -> doctorPatientsSetFlag(target as MutableState<Boolean>, flag)
            else -> rxStatusTimelineLambda(target as Function1<Any?, Unit>, flag)
        }
}
