/*
 * Renders the answer composer for one question inside a lazy list item. When canAnswer is true it
 * shows a reply field and a submit button that launches AnswerSubmitAction in the given scope;
 * otherwise it shows a notice chosen from the question and the viewer's profile. All reply, busy,
 * error, reload and info state is held in MutableState objects owned by the caller, so the
 * composer reads and writes the caller's values and keeps none of its own.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AnswerComposerContent(private val canAnswer: Boolean, private val d: Pair<Question, *>, private val me: CommunityMe?, private val scope: CoroutineScope, private val id: String, private val onChanged: () -> Unit, private val replyState: MutableState<String>, private val busyState: MutableState<Boolean>, private val errorMsgState: MutableState<String?>, private val reloadState: MutableIntState, private val infoMsgState: MutableState<String?>) {
    @Composable
    operator fun invoke(
        item: LazyItemScope
    ) {
        if (canAnswer) {
            val verticalArrangement = Arrangement.spacedBy(8.dp)
            val horizontalAlignment = Alignment.Start
            Column(Modifier, verticalArrangement = verticalArrangement, horizontalAlignment = horizontalAlignment) {
                val value_ = replyState.value
                // Replies are capped at 2000 characters
                OutlinedTextField(value_, remember { { it: String -> replyState.value = it.take(2000) } }, Modifier.fillMaxWidth(1.0f), label = { Text(tr("Your answer", "আপনার উত্তর")) }, minLines = 3)
                // The click lambda is remembered with scope, id and onChanged as keys, so a new
                // lambda is kept only when one of those changes. It reads replyState at click
                // time, so it always sees the current text. Blank or whitespace-only replies
                // launch nothing. The button is disabled while busyState holds true.
                Button({
                    if (!replyState.value.isBlank()) {
                        scope.launch { AnswerSubmitAction(busyState, id, replyState, onChanged, errorMsgState, reloadState)() }
                    }
                }.let { onClick -> remember(scope, id, onChanged) { onClick } }, Modifier.fillMaxWidth(1.0f), enabled = !busyState.value) { with(SubmitButtonContent(busyState)) { invoke() } }
            }
        } else {
            // Professionals without the doctor badge get a doctor-only notice on medicine questions
            val doctorOnly = d.first.medicine && me?.approvedBadge != null
            // doctorOnly needs both a medicine question and a non-null approvedBadge on the
            // viewer. For example, a medicine question viewed with me null gets the general
            // professionals notice.
            val value = if (doctorOnly) {
                CommunityText.doctorOnly()
            } else {
                tr("Only verified health professionals can answer.", "শুধু যাচাই করা স্বাস্থ্য পেশাজীবীরা উত্তর দিতে পারেন।")
            }
            // The test tag records which of the two notices was shown.
            val testTag = if (doctorOnly) "answer_doctor_only" else "answer_pros_only"
            val style = MaterialTheme.typography.bodySmall
            val color = MaterialTheme.colorScheme.onSurfaceVariant
            Text(value, Modifier.testTag(testTag), color = color, style = style)
        }
        // These calls sit outside the if, so error and info messages render whether or not the
        // viewer can answer.
        ErrorText(errorMsgState.value)
        InfoText(infoMsgState.value)
    }
}
