/*
 * Renders the leave button: a tap clears leaving, then passes OrgApi.leave for this membership's
 * orgId to act, along with the scope, busy, err and bump states.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.TextButton

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun MembershipsLeaveButton(
    scope: CoroutineScope,
    membership: Membership,
    leaving: MutableState<Membership?>,
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    bump: MutableIntState,
) {
    // leaving is cleared before act runs, so the pending choice closes at tap time whatever act
    // then does.
    TextButton(
        modifier = Modifier
            .heightIn(min = 48.dp)
            .testTag("org_leave_go"),
        onClick = { leaving.value = null
            act(scope, busy, err, bump) { OrgApi.leave(membership.orgId) } },
        content = { Text(OrgText.leave()) },
    )
}
