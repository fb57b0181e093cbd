/*
 * Click handler for the decline action. Each call launches sendDecline in the given scope, so the
 * suspend network call runs in a new coroutine rather than in the callback.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState
import com.garreto.blood.rx.LabOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@JvmSuppressWildcards
internal class HomeDeclineSyntheticLambda(private val scope: CoroutineScope, private val busy: MutableState<Boolean>, private val errorMsg: MutableState<String?>, private val order: LabOrder, private val note: MutableState<String>, private val onDone: () -> Unit) : () -> Unit {
    override fun invoke() {
        scope.launch { sendDecline(busy, errorMsg, order, note, onDone) }
    }

}
