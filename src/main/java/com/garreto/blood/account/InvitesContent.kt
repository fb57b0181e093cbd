/*
 * Shows a card of pending team invites and sends each accept or decline answer in a coroutine on
 * the caller's scope. The caller owns the busy, err and reload states. respondInvite sets busy and
 * clears err before the request. On success it toggles reload and refreshes the work summary, and
 * on failure it puts a user-facing message in err. It clears busy at the end.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.community.CommunityMe
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.rx.RxDoctor
import com.garreto.blood.rx.TeamText
import com.garreto.blood.core.userText
import com.garreto.blood.rx.RxApi
import com.garreto.blood.work.MyWork
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Pending invites card: a title, then each invite with its accept/decline actions. */
@Composable
internal fun ColumnScope.InvitesContent(
    invites: List<RxDoctor>,
    scope: CoroutineScope,
    community: CommunityMe,
    reload: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
) {
    Column(
        Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            TeamText.inviteTitle(),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        // A blank invite name is shown as "-", so the subtitle never has an empty name.
        invites.forEach { d ->
            Text(
                TeamText.inviteSub(d.name.ifBlank { "-" }),
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Every invite's buttons read the same busy flag, so while one answer is pending
                // all of them get busy = true.
                SmallAction(
                    tr("Accept", "রাজি"),
                    R.drawable.ic_check_circle,
                    { respondInvite(scope, busy, err, community, reload, d, true) },
                    primary = true,
                    busy = busy.value,
                )
                SmallAction(
                    tr("Decline", "না"),
                    R.drawable.ic_close,
                    { respondInvite(scope, busy, err, community, reload, d, false) },
                    busy = busy.value,
                )
            }
        }
    }
}

/** Answers a team invite; a success flips [reload] so the invites are fetched again. */
internal fun respondInvite(
    scope: CoroutineScope, busy: MutableState<Boolean>, err: MutableState<String?>, community: CommunityMe,
    reload: MutableState<Boolean>, d: RxDoctor, accept: Boolean,
) {
    // Returns at once: the request runs on the caller's scope and is cancelled along with it.
    scope.launch {
        busy.value = true
        err.value = null
        try {
            RxApi.teamRespond(d.uid, accept)
            // Reload is toggled rather than set to true, so each success changes its value and
            // observers see a change even after repeated answers.
            reload.value = !reload.value
            // Accepting can change the user's work summary.
            MyWork.refresh(community.approved)
        } catch (e: Throwable) {
            // Caller cancellation is rethrown so the coroutine ends as cancelled. A timeout is
            // also a CancellationException, but it is handled as an ordinary error and shown in
            // err.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err.value = e.userText()
        }
        // Reached after success or a handled error; a rethrown cancellation leaves the coroutine
        // before this line.
        busy.value = false
    }
}
