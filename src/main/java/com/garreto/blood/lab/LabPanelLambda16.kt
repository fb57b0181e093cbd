/*
 * Holds a Lab, an action and a changed value. When called with a Composer and an Int, it forwards
 * them to labContentLambda for classId 0 or to statusRowLambda for any other id.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.Composer
import com.garreto.blood.rx.Lab
import com.garreto.blood.work.statusRowLambda

class LabPanelLambda16(
    val lab: Lab,
    val action: Function0<*>,
    val changed: Int,
    // Picks the lambda body this instance stands for.
    val classId: Int
) : ((Any?, Any?) -> Any?) {
    /**
     * Both branches take identical arguments, so classId alone decides which body runs.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val changedFlags = p2 as Int
        return when (classId) {
            0 -> labContentLambda(lab, action, changed, composer, changedFlags)
            else -> statusRowLambda(lab, action, changed, composer, changedFlags)
        }
    }
}
