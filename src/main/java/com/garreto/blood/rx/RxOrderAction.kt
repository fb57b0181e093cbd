/*
 * Updates a shared selected prescription-order id: classId 0 selects this order, and any other
 * value clears the selection only if this order is the selected one.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

class RxOrderAction(private val order: RxOrder, private val state: MutableState<String?>, private val classId: Int) : () -> Unit {
    operator override fun invoke() {
        when (classId) {
            0 -> state.value = order.id
            else -> if (state.value == order.id) state.value = null
        }
    }
}
