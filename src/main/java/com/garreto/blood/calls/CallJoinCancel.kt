/*
 * Renders the cancel button of the join confirmation. A click clears the pending join held in
 * confirmJoin, then calls onClose only when CallManager reports no live call.
 */
package com.garreto.blood.calls

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.TextButton

@Composable
fun CallJoinCancel(
    onClose: () -> Unit,
    confirmJoin: MutableState<CallOp.Join?>,
) {
    // The pending join is cleared in both cases, so the prompt is dropped even when a live call
    // keeps the screen open.
    TextButton(
        onClick = {
            confirmJoin.value = null
            // Without a live call there's nothing to tear down — just close.
            if (!CallManager.state.value.live) onClose()
        },
        modifier = Modifier.heightIn(min = 48.dp).testTag("call_join_cancel"),
    ) { Text(stringResource(R.string.call_join_cancel)) }
}
