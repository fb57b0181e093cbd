/*
 * Renders a stored LabOrder with its Long value through orderCardLambda when classId is 0 and
 * through orderRowLambda otherwise. changed and defaults are passed through ahead of the caller's
 * Composer and Int.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.Composer
import com.garreto.blood.rx.LabOrder

class LabPanelLambda27(
    val order: LabOrder,
    val value: Long,
    val changed: Int,
    val defaults: Int,
    // Picks the lambda body this instance stands for.
    val classId: Int
) : ((Any?, Any?) -> Any?) {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
        0 -> orderCardLambda(order, value, changed, defaults, p1 as Composer, p2 as Int)
        else -> orderRowLambda(order, value, changed, defaults, p1 as Composer, p2 as Int)
    }
}
