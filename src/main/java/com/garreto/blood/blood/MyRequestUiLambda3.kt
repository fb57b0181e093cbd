package com.garreto.blood.blood

import androidx.compose.ui.graphics.drawscope.DrawScope

/** Draw callback that paints one segment between two colours. */
class MyRequestUiLambda3(val colorStart: Long, val colorEnd: Long, val filled: Boolean) : Function1<DrawScope, Any?> {
    override fun invoke(scope: DrawScope): Any? {
        // requestDrawSegment takes filled between the two colours, so its argument order differs
        // from the constructor's.
        return requestDrawSegment(colorStart, filled, colorEnd, scope)
    }
}
