/*
 * Id 0 casts target to the engine and calls indexAction; any other id casts it to
 * MutableState<String> and runs bill panel step B.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableState

class OfflineEngineLambda9(private val target: Any?, private val index: Int, val classId: Int) : Function0<Any?> {
    override fun invoke(): Any? =
            when (classId) {
                0 -> (target as OfflineEngine).indexAction(index)
                else -> offlineBillPanelStepB(index, target as MutableState<String>)
            }
}
