/*
 * A click handler that, when invoked, stores its call into the given state, whether classId is 0
 * or any other value.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

class HomeCallClickAction(
    private val call: HomeCall,
    private val state: MutableState<HomeCall?>,
    private val classId: Int
) : Function0<Unit> {

    override fun invoke() {
        when (this.classId) {
            0 -> state.value = call // rating
            else -> state.value = call // reporting
        }
    }
}
