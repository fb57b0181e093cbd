/*
 * Casts one stored value for one of three handlers picked by classId: opening the dialer,
 * selecting a history tab, or handling a history row click.
 */
package com.garreto.blood.calls

import android.content.Context
import androidx.compose.runtime.MutableIntState

class CallButtonsLambda19(
    val value: Any,
    // Selects which of the merged lambda bodies runs.
    val classId: Int,
) : Function0<Any?> {

    override fun invoke(): Any? =
        when (classId) {
            0 -> openDialer(value as Context)
            1 -> CallHistoryScreenContent.selectTab(value as MutableIntState)
            else -> CallRowContent.onItemClick(value as CallHistoryItem)
        }
}
