/*
 * Casts a stored value and the invoke argument for one of two handlers: setting a content
 * description, or passing a CallState to a CallActivity.
 */
package com.garreto.blood.calls

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class CallButtonsLambda9(
    val value: Any,
    // Selects which of the merged lambda bodies runs.
    val classId: Int,
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? =
        when (classId) {
            0 -> applyContentDescription(value as String, p1 as SemanticsPropertyReceiver)
            else -> CallActivityContent.onCallState(value as CallActivity, p1 as CallState)
        }
}
