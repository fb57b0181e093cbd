/*
 * Packs the notify and notify-again clicks for a request into one function object. It holds the
 * request, the info message, the scope, and the editing, busy and reload states.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.BloodRequest
import kotlinx.coroutines.CoroutineScope

// One click handler class for two actions, chosen by classId.
class RequestNotifyAction(
    val request: BloodRequest,
    val infoMsg: MutableState<String?>,
    val scope: CoroutineScope,
    val editing: MutableState<Boolean>,
    val busy: MutableState<Boolean>,
    val reload: MutableIntState,
    val classId: Int
) : () -> Any? {
    /**
     * A classId of 0 selects onNotify, and any other value selects onNotifyAgain.
     */
    override operator fun invoke(): Any = when (classId) { 0 -> onNotify(request, infoMsg, scope, editing, busy, reload); else -> onNotifyAgain(request, infoMsg, scope, editing, busy, reload) }
}
