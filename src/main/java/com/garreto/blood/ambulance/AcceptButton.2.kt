/*
 * Draws the accept button for one driver request. A tap hands the shared screen states, the
 * request and the driver flag to accept, with null as the last argument. The button stays disabled
 * while busy holds any value, and AcceptButtonContent reads the same busy state to show whether
 * this request is the one in progress.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.Button
import kotlinx.coroutines.CoroutineScope

internal class AcceptButton(
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val driver: Boolean,
    private val req: AmbDriverReq,
    private val busy: MutableState<Any?>,
    private val callSeg: MutableState<Any?>,
    private val infoMsg: MutableState<Any?>,
    private val errorMsg: MutableState<Any?>,
    private val reload: MutableIntState
) {
    @Composable
    operator fun invoke() {
        Button(
            onClick = {
                accept(
                    callSeg,
                    infoMsg,
                    scope,
                    busy,
                    errorMsg,
                    onChanged,
                    driver,
                    reload,
                    req,
                    null
                )
            },
            modifier = Modifier.heightIn(min = 48.dp).testTag("amb_accept"),
            enabled = busy.value == null,
            content = { AcceptButtonContent(req, @Suppress("UNCHECKED_CAST") (busy as MutableState<String?>))() }
        )
    }
}
