/*
 * Draws a decline control for a single driver request. It is usable whenever no request is busy,
 * and a click routes AmbRequests.decline for that request through act together with the shared
 * busy, message and reload state.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun DeclineButtonAlt(
    req: AmbDriverReq,
    scope: CoroutineScope,
    busy: MutableState<String?>,
    errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    driver: Boolean,
    reload: MutableIntState,
    onChanged: () -> Unit
) {
    // Only busy gates this control; fare and stopped play no part.
    SmallAction(tr("Can't", "পারব না"), R.drawable.ic_close, { declineRequest(scope, busy, errorMsg, infoMsg, onChanged, driver, reload, req)
    } , enabled = busy.value == null)
}

/**
 * AmbRequests.decline is wrapped in a block, so act controls whether and when it runs and what
 * happens with busy and the messages.
 */
private fun declineRequest(scope: CoroutineScope, busy: MutableState<String?>, errorMsg: MutableState<String?>, infoMsg: MutableState<String?>, onChanged: () -> Unit, driver: Boolean, reload: MutableIntState, req: AmbDriverReq) {
    act(scope, busy, errorMsg, infoMsg, onChanged, driver, reload, req) { AmbRequests.decline(req.id, req.ambulanceId) }
}
