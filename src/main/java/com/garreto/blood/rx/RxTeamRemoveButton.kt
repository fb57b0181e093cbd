/*
 * Provides a member's remove button and the helper that runs any team change. Clicking clears
 * removing, then changeRxTeam launches on the given scope: it sets busy, clears both messages,
 * runs the block, stores the returned team with the ok text on success or the error's user text on
 * failure, then clears busy.
 */
package com.garreto.blood.rx

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.material3.Text
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

internal class RxTeamRemoveButton(
    private val scope: CoroutineScope,
    private val member: RxTeamMember,
    private val removing: MutableState<RxTeamMember?>,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val team: MutableState<RxTeam?>,
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // Remembered per scope and member, so another member rebuilds the click action.
        val onRemove: () -> Unit = remember(scope, member) { { removing.value = null; changeRxTeam(scope, busy, errorMsg, infoMsg, team, { removeRxTeamMember(member) }, TeamText.removedToast()) } }
        TextButton(
            onClick = onRemove,
            content = { RxTeamRemoveLabel() },
        )
    }
}

/** Runs a team change as the team card's change() does: [ok] on success, the error text on failure. */
internal fun changeRxTeam(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    team: MutableState<RxTeam?>,
    block: suspend () -> RxTeam,
    ok: String,
) {
    scope.launch {
        busy.value = true
        errorMsg.value = null
        // Clearing both messages first keeps an old error or toast from showing beside the new
        // result.
        infoMsg.value = null
        val result = try {
            Result.success(block())
        } catch (e: Throwable) {
            // Plain cancellation is rethrown so the coroutine stops; a timeout counts as an
            // ordinary failure and is reported.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { team.value = it; infoMsg.value = ok }
            .onFailure { errorMsg.value = it.userText() }
        busy.value = false
    }
}

@Composable
private fun RxTeamRemoveLabel() {
    Text(TeamText.remove())
}
