/*
 * Renders one community answer as a card: author line, tags, an optional checking line, the text,
 * an optional edited note and a row of actions. The action buttons only store this answer in one
 * of three caller-owned states (report, edit, delete). Reading those states and acting on them is
 * left to the caller.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.TextButton

internal class AnswerCardContent(private val answer: Answer, private val me: CommunityMe?, private val reportTarget: MutableState<Answer?>, private val editingAnswer: MutableState<Answer?>, private val deletingAnswer: MutableState<Answer?>) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
) {
            // A blank badge, or the literal text "null", reaches AuthorLine as null.
            AuthorLine(answer.authorName, answer.badge.takeIf { it.isNotBlank() && it != "null" }, answer.createdAt, answer.badgeLabel, answer.unverified)
            CommunityTags(answer.checking)
            if (answer.checking) {
                CheckingLine()
            }
            Text(answer.text, style = MaterialTheme.typography.bodyLarge)
            if (answer.edited) {
                EditedNote()
            }
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Report and Edit split by authorship: the author sees Edit, and everyone else
                // sees Report.
                if (!answer.mine) {
                    // remember(answer) rebuilds this click lambda only when the answer changes.
                    TextButton(remember(answer) { { reportTarget.value = answer } }, content = { Text("Report") })
                }
                if (answer.mine) {
                    TextButton(remember(answer) { { editingAnswer.value = answer } }, content = { Text("Edit") })
                }
                // Delete also appears for admins. A null me counts as not admin, so other users
                // who are not admins see only Report.
                if (answer.mine || (me != null && me.isAdmin)) {
                    TextButton(remember(answer) { { deletingAnswer.value = answer } }, content = { Text("Delete") })
                }
            }
        }
    }
}
