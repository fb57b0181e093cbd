/*
 * A no-argument callback built by one of two constructors, each of which fixes classId and what
 * the shared extra field holds. Extra holds a MutableState for classId 1 or a List for classId 0.
 * Invoke casts extra back according to classId and passes index and function along.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableState

// Shared callback class; classId selects which lambda body runs.
class ChamberEditorLambda8 : Function0<Any?> {
    private val classId: Int
    private val function: Function1<Any?, Any?>
    private val extra: Any?
    private val index: Int

    /**
     * Selects the state-based handler, which later reads the state as MutableState<String?> with
     * the type argument unchecked.
     */
    constructor(index: Int, function: Function1<Any?, Any?>, state: MutableState<*>) {
        this.classId = 1
        this.function = function
        this.index = index
        this.extra = state
    }

    constructor(function: Function1<Any?, Any?>, list: List<*>, index: Int) {
        this.classId = 0
        this.function = function
        this.extra = list
        this.index = index
    }

    override fun invoke(): Any? {
        return when (classId) {
            0 -> {
                // This cast holds because classId 0 is set only by the constructor that stores a
                // List in extra.
                val list = extra as List<*>
                r8Lambda_rKUdBJMw0AJXHU5KyhnEl5tktTc(
                    function,
                    list,
                    this.index
                )
            }

            else -> r8Lambda_dPu8lLJxevhRjkXph8TJ4mFPwY(
                this.index,
                function,
                extra as MutableState<String?>
            )
        }
    }
}
