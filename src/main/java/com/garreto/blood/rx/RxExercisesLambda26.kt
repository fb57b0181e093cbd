/*
 * Turns a one-argument call into one of two bodies, passing the captured value, flag and index
 * along with the argument. The argument is cast to FocusState for id 0 and to
 * SemanticsPropertyReceiver otherwise.
 */
package com.garreto.blood.rx

import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.garreto.blood.blood.MyRequestUiKt

/** Holds captured values and forwards to one of two lambda bodies chosen by [classId]. */
class RxExercisesLambda26 private constructor(
    val classId: Int,
    val first: Any?,
    val flag: Boolean,
    val index: Int
) : (Any?) -> Any? {
    /**
     * The two constructors are told apart by the type of their second argument: a String selects
     * id 1, a Function1 selects id 0.
     */
    constructor(index: Int, label: String?, flag: Boolean) : this(1, label, flag, index)

    constructor(index: Int, onChange: Function1<*, *>?, flag: Boolean) : this(0, onChange, flag, index)

    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> RxExercisesKt.`$r8$lambda$QCcEBgtZLJINa1q5g87sDLzt6DA`(this.flag, this.first as Function1<*, *>?, this.index, p1 as FocusState?)
            else -> MyRequestUiKt.`$r8$lambda$bUMYDIEIgYfK4fZgmyRIARIWROo`(this.first as String?, this.flag, this.index, p1 as SemanticsPropertyReceiver?)
        }
    }
}
