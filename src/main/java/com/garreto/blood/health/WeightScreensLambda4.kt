/*
 * A semantics block that casts its argument to SemanticsPropertyReceiver and passes it to one of
 * four semantics functions chosen by classId, returning that function's result.
 */
package com.garreto.blood.health

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class WeightScreensLambda4(val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val receiver = p1 as SemanticsPropertyReceiver
        return when (classId) {
            0 -> titleSemantics(receiver)
            1 -> WeightPageAction3.sectionSemantics(receiver)
            2 -> WeightPageAction4.proSectionSemantics(receiver)
            else -> listSemantics(receiver)
        }
    }
}
