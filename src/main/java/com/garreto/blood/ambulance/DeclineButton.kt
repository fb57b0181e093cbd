/*
 * Renders a small decline action for one driver request. On click it hands AmbRequests.decline,
 * for the request's id and ambulance, to the shared act helper along with the screen's state
 * holders.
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
internal fun DeclineButton(
    req: AmbDriverReq,
    scope: CoroutineScope,
    busy: MutableState<String?>,
    errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    driver: Boolean,
    reload: MutableIntState,
    onChanged: () -> Unit
) {
    // Enabled only by busy being null, so unlike accepting, declining stays possible whatever the
    // fare or stopped state.
    SmallAction(tr("Can't", "পারব না"), R.drawable.ic_close, { declineRequest(scope, busy, errorMsg, infoMsg, onChanged, driver, reload, req)
    } , enabled = busy.value == null)
}

/**
 * The decline call is passed as a lambda rather than run here, so it executes only if and when act
 * invokes it.
 */
private fun declineRequest(scope: CoroutineScope, busy: MutableState<String?>, errorMsg: MutableState<String?>, infoMsg: MutableState<String?>, onChanged: () -> Unit, driver: Boolean, reload: MutableIntState, req: AmbDriverReq) {
    act(scope, busy, errorMsg, infoMsg, onChanged, driver, reload, req) { AmbRequests.decline(req.id, req.ambulanceId) }
}
