/*
 * Adapts a callback that takes a string and two nullable ints into a call on one of two
 * area-picked handlers, passing two captured MutableState objects ahead of the picked values.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

// Dispatches to one of two pick callbacks depending on classId
class RxActivitySectionKtExternalSyntheticLambda37(private val state: MutableState<*>,
                                                   private val otherState: MutableState<*>,
                                                   private val classId: Int) : Function3<String?, Int?, Int?, Any?> {

    override fun invoke(s: String?, integer: Int?, integer1: Int?): Any? {
        // classId 0 routes to rxSectionAreaPicked, and every other value routes to
        // findElsewhereAreaPicked with the same argument order.
        return when (classId) {
            0 -> rxSectionAreaPicked(state, otherState, s, integer, integer1)
            else -> findElsewhereAreaPicked(state, otherState, s, integer, integer1)
        }
    }
}
