/*
 * A click handler that changes which lab order id is held in a shared selection state, with the
 * behaviour picked by classId.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

class LabOrderAction(private val order: LabOrder, private val state: MutableState<String?>, private val classId: Int) : () -> Unit {
    operator override fun invoke() {
        // 0 selects this order, 1 toggles it, 2 clears only this order, 3 selects only when
        // nothing is selected, and any other value clears.
        when (classId) {
            0 -> state.value = order.id
            1 -> state.value = if (state.value == order.id) null else order.id
            2 -> if (state.value == order.id) state.value = null
            3 -> if (state.value == null) state.value = order.id
            else -> state.value = null
        }
    }
}
