package com.garreto.blood.calls

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.garreto.blood.R
import com.garreto.blood.core.ui.TextButton

/**
 * Clearing asking dismisses the prompt for every op type; only a Join can also end the screen.
 */
@Composable
fun CallOpCloseButton(
    op: CallOp,
    onClose: () -> Unit,
    asking: MutableState<CallOp?>,
) {
    TextButton(onClick = {
        asking.value = null
        // Join with no live call: close the activity.
        // Otherwise keep the activity open.
        if (op is CallOp.Join && !CallManager.state.value.live) {
            onClose()
        }
    }) { Text(stringResource(R.string.call_op_close)) }
}
