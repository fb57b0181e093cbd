/*
 * Confirm button that starts a join link renewal in the caller's coroutine scope. It sets busy
 * before launching, so this button and the cancel button both become disabled. joinLinkRenew
 * clears busy and asking when it finishes.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun JoinLinkRenewButton(
    scope: CoroutineScope,
    orgId: String,
    code: MutableState<String?>,
    err: MutableState<String?>,
    busy: MutableState<Boolean>,
    asking: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            if (!busy.value) {
                // Set synchronously inside the guard, so a second tap that arrives before
                // recomposition cannot launch a second request.
                busy.value = true
                scope.launch { joinLinkRenew(orgId, code, err, asking, busy) }
            }
        },
        enabled = !busy.value,
        modifier = Modifier.heightIn(min = 48.dp).testTag("join_renew_go"),
    ) { Text(OrgText.newLink()) }
}
