/*
 * Renders the accept action for one ambulance driver request as a Compose button. The click
 * forwards the request, its fare and every shared state holder to accept. The enabled flag and the
 * loading indicator both read the same busy state, which holds the key of the request being
 * processed.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun AcceptButton(
    req: AmbDriverReq,
    fare: Int?,
    callSeg: MutableState<String?>,
    busy: MutableState<String?>,
    okFare: Boolean,
    stopped: Boolean,
    errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    scope: CoroutineScope,
    driver: Boolean,
    reload: MutableIntState,
    onChanged: () -> Unit
) {
    // Clickable only while no request is busy, okFare holds and stopped is false. The fare suffix
    // depends on okFare alone, so when okFare is false the label is just the translated word and
    // taka is never called.
    Button({
            acceptRequest(callSeg, infoMsg, scope, busy, errorMsg, onChanged, driver, reload, req, fare)
    } , Modifier.heightIn(min = 48.dp).testTag("amb_accept"), busy.value == null && okFare && !stopped) {
        // Shows a loading state while this request is the one being processed
        ButtonContent(busy.value == req.key, tr("Coming", "আসছি") + if (okFare) " — " + taka(fare) else "", R.drawable.ic_check_circle)
    }
}

private fun acceptRequest(callSeg: MutableState<String?>, infoMsg: MutableState<String?>, scope: CoroutineScope, busy: MutableState<String?>, errorMsg: MutableState<String?>, onChanged: () -> Unit, driver: Boolean, reload: MutableIntState, req: AmbDriverReq, fare: Int?) {
    accept(callSeg, infoMsg, scope, busy, errorMsg, onChanged, driver, reload, req, fare)
}
