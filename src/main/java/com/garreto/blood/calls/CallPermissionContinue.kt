/*
 * Renders the continue button of a call's permission prompt. A click clears asking, then does one
 * of two things. If RECORD_AUDIO is among the needed permissions, was asked before and is blocked
 * for good, it stores op in deniedOp. Otherwise it marks the ask, stores op in waitingFor and
 * launches the request for every permission in need.
 */
package com.garreto.blood.calls

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import com.garreto.blood.R
import com.garreto.blood.core.ui.TextButton

@Composable
fun CallPermissionContinue(
    need: List<String>,
    context: Context,
    op: CallOp,
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    asking: MutableState<CallOp?>,
    deniedOp: MutableState<CallOp?>,
    waitingFor: MutableState<CallOp?>,
) {
    TextButton(
        onClick = {
            asking.value = null
            val audioNeedsAsk = need.contains(
                Manifest.permission.RECORD_AUDIO
            )
            if (
                audioNeedsAsk &&
                wasAsked(context) &&
                CallPermissions.blockedForever(
                    context, Manifest.permission.RECORD_AUDIO
                )
            ) {
                // Already permanently denied — record the op
                // instead of firing a no-op dialog.
                deniedOp.value = op
            } else {
                // Marking before launching lets wasAsked tell a later click that this is a repeat
                // request.
                markAsked(context)
                // Set before launch so the op is already held when the request result comes back.
                waitingFor.value = op
                // Only RECORD_AUDIO is checked for a permanent block; other permissions in need
                // are always requested.
                launcher.launch(need.toTypedArray())
            }
        },
        modifier = Modifier.testTag("call_perm_continue"),
    ) { Text(stringResource(R.string.call_perm_allow)) }
}
