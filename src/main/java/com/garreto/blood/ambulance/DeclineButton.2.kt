/*
 * Draws the small decline action for one driver request, disabled while busy holds any value. A
 * tap calls act with the shared states, the driver flag and the request, plus a suspending block
 * that declines by request id and ambulance id.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import kotlinx.coroutines.CoroutineScope

internal class DeclineButton(
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val driver: Boolean,
    private val req: AmbDriverReq,
    private val busy: MutableState<Any?>,
    private val errorMsg: MutableState<Any?>,
    private val infoMsg: MutableState<Any?>,
    private val reload: MutableIntState
) {
    @Composable
    operator fun invoke() {
        SmallAction(tr("Can't", "পারব না"), R.drawable.ic_close, {
            // act takes errorMsg before infoMsg, the reverse of accept's order, and both are
            // MutableState<Any?>, so swapping them would still compile.
            act(
                scope,
                busy,
                errorMsg,
                infoMsg,
                onChanged,
                driver,
                reload,
                req
            ) {
                AmbRequests.decline(req.id, req.ambulanceId)
            }
        }, enabled = busy.value == null)
    }
}
