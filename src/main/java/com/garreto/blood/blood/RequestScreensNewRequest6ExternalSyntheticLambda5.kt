/*
 * Adapts an Int callback to one of two onIntChange handlers, chosen by classId, and both receive
 * the same MutableIntState.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableIntState

class RequestScreensNewRequest6ExternalSyntheticLambda5(
    private val classId: Int,
    private val state: MutableIntState,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        // classId 0 routes to RequestScreensNewRequest6, and any other value, negatives included,
        // routes to RequestScreensEditRequestScreen7.
        when (classId) {
            0 -> RequestScreensNewRequest6.onIntChange(value, state)
            else -> RequestScreensEditRequestScreen7.onIntChange(value, state)
        }
    }
}
