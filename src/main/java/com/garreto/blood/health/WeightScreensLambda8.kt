/*
 * A semantics callback pairing a stored value with the receiver argument. classIds 0 and 1 treat
 * the value as a String description; any other treats it as a WeightPro.
 */
package com.garreto.blood.health

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class WeightScreensLambda8(
    val value: Any?,
    val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (classId) {
        0 -> descriptionSemantics(this.value as String, p1 as SemanticsPropertyReceiver)
        1 -> WeightPageAction2.inputDescriptionSemantics(this.value as String, p1 as SemanticsPropertyReceiver)
        else -> WeightPageAction4.proDescriptionSemantics(this.value as WeightPro, p1 as SemanticsPropertyReceiver)
    }
}
