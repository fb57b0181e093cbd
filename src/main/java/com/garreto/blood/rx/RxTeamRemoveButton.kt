package com.garreto.blood.rx

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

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
        // The pending removal is cleared before the change starts. The remove call is passed as a
        // lambda, so changeRxTeam decides when it runs. Keyed on scope and member.
        val onRemove: () -> Unit = remember(scope, member) { { removing.value = null; changeRxTeam(scope, busy, errorMsg, infoMsg, team, { removeRxTeamMember(member) }, TeamText.removedToast()) } }
        TextButton(
            onClick = onRemove,
            content = { RxTeamRemoveLabel() },
        )
    }
}
