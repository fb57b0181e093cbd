/*
 * Adapts the walk-in dialog actions to a no-argument function. Invoking it forwards the scope, the
 * four state holders and onDone, and returns the chosen action's result. classId 0 selects
 * walkinDialog2Action, and every other value, negatives included, selects walkinDialog3Action.
 */
package com.garreto.blood.shop.offline

// Runs one of the two walk-in dialog actions, chosen by classId.
class OfflineWalkinAction(val scope: kotlinx.coroutines.CoroutineScope, val firstState: androidx.compose.runtime.MutableState<*>, val secondState: androidx.compose.runtime.MutableState<*>, val onDone: kotlin.Function4<*, *, *, *, *>, val thirdState: androidx.compose.runtime.MutableState<*>, val fourthState: androidx.compose.runtime.MutableState<*>, val classId: Int) : () -> kotlin.Any? {
    override fun invoke(): Any? =
        when (classId) {
        0 -> walkinDialog2Action(scope, firstState, secondState, onDone, thirdState, fourthState)
        else -> walkinDialog3Action(scope, firstState, secondState, onDone, thirdState, fourthState)
    }
}
