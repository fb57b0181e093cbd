/*
 * Renders the confirm button of a pending join. A click clears confirmJoin and passes a copy of
 * the join op to requestCall, along with the shared deniedOp and asking states.
 */
package com.garreto.blood.calls

import android.content.Context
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
fun CallJoinConfirm(
    context: Context,
    op: CallOp.Join,
    confirmJoin: MutableState<CallOp.Join?>,
    deniedOp: MutableState<CallOp?>,
    asking: MutableState<CallOp?>,
) {
    TextButton(
        onClick = {
            confirmJoin.value = null
            requestCall(context, deniedOp, asking, op.copy(confirm = false))
        },
        modifier = Modifier.heightIn(min = 48.dp).testTag("call_join_confirm"),
    ) { Text(stringResource(R.string.call_join_confirm)) }
}
