/*
 * Draws the header of a question's detail list: notice, author line, tags, an optional checking
 * line, the question text and an edited note. When the question is flagged as mine, it adds a
 * switch for hiding the author's name. Flipping the switch launches a coroutine that calls
 * saveQuestionEdit with the new value, the change callback, the reload counter and the error
 * state.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * pair bundles the question with its answers, and id, onChanged, reloadState and errorMsgState are
 * passed through to the save call.
 */
internal class QuestionDetailHeaderItem(
    private val pair: Pair<Question, List<Answer>>,
    private val scope: CoroutineScope,
    private val id: String,
    private val onChanged: () -> Unit,
    private val reloadState: MutableIntState,
    private val errorMsgState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            CommunityNotice()
            AuthorLine(pair.first.authorName, null, pair.first.createdAt)
            CommunityTags(pair.first.checking, pair.first.medicine)
            if (pair.first.checking) CheckingLine()
            Text(pair.first.text, style = MaterialTheme.typography.titleMedium)
            if (pair.first.edited) EditedNote()
            // The name-hiding row appears only when the question is flagged as mine.
            if (pair.first.mine) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        tr("Hide my name", "আমার নাম দেখাবে না"),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Switch(
                        checked = pair.first.anonymous,
                        onCheckedChange = remember(scope, id, pair, onChanged) {
                            { checked: Boolean -> toggleAnonymous(scope, id, pair, onChanged, reloadState, errorMsgState, checked) }
                        }
                    )
                }
            }
        }
    }

    private companion object {
        fun toggleAnonymous(scope: CoroutineScope, id: String, pair: Pair<Question, List<Answer>>, onChanged: () -> Unit, reloadState: MutableIntState, errorMsgState: MutableState<String?>, checked: Boolean) {
            // launch returns at once, so the switch callback never waits for the save, and the
            // work runs within scope.
            scope.launch { saveQuestionEdit(id, pair, checked, onChanged, reloadState, errorMsgState) }
        }
    }
}
