package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton

/** Take and No for one member; both are disabled while an answer is in flight. */
@Composable
private fun AnswerButtons(
    label: String,
    member: OrgMember,
    onAnswered: () -> Unit,
) {
    // Coroutines launched from this scope are cancelled when these buttons leave the composition,
    // so an answer still in flight ends with them.
    val scope = rememberCoroutineScope()
    // Busy and error state start over whenever the row shows a different member.
    val busy = remember(member.uid) { mutableStateOf(false) }
    val error = remember(member.uid) { mutableStateOf<String?>(null) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Test tags carry the member uid so tests can tell different members' buttons apart.
        Button(
            onClick = { answerTake(scope, busy, error, label, member, onAnswered) },
            modifier = Modifier.heightIn(min = 48.dp).testTag("member_take_" + member.uid),
            enabled = !busy.value,
        ) {
            // Only Take passes the busy flag to its content; No shows plain text in every state.
            ButtonContent(busy.value, OrgText.take(), R.drawable.ic_check_circle)
        }
        OutlinedButton(
            onClick = { answerNo(scope, busy, error, label, member, onAnswered) },
            modifier = Modifier.heightIn(min = 48.dp).testTag("member_no_" + member.uid),
            enabled = !busy.value,
        ) {
            Text(OrgText.no())
        }
    }
    // Both answers receive the same error state, so this shows whichever one set it last.
    ErrorText(error.value)
}
