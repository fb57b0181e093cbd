/*
 * Adapts a one-argument callback: the incoming value is cast to String or Int depending on
 * classId, and the stored target is cast to a function or a MutableIntState to match before both
 * are passed on.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableIntState

public class BizPayLambda16(
    private val target: Any?,
    private val classId: Int
) : Function1<Any?, Any?> {

    public override operator fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> forwardBizPayText(p1 as String?, this.target as Function1<*, *>?)
            1 -> PayBizDetailDialogContent.forwardDetailText(p1 as String?, this.target as Function1<*, *>?)
            else -> selectPayBusinessTab(p1 as Int?, this.target as MutableIntState?)
        }
    }
}
