/*
 * Draws the question detail top bar with back navigation and at most two action icons, chosen from
 * whether the loaded question is the user's own and whether the user is an admin. None of the
 * buttons acts directly. Each one only sets one of three shared MutableState values: reportTarget,
 * editingQuestion or confirmDelete. The caller owns these values and reacts to them.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

internal class QuestionDetailBackBar(
    private val onBack: () -> Unit,
    private val question: Question?,
    private val me: CommunityMe?,
    private val reportTarget: MutableState<Pair<String, Any?>?>,
    private val editingQuestion: MutableState<Boolean>,
    private val confirmDelete: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
            BackTopBar(title = tr("Question", "প্রশ্ন"), onBack = onBack) {
        // Report the question itself — others' questions only.
        val q = question
        // With no keys, remember keeps the lambda from the first composition, so it goes on
        // writing to the state objects it captured then.
        if (q != null && !q.mine) IconButton(onClick = remember { {
            LoginGate.require(tr("Log in to report", "রিপোর্ট করতে লগইন করুন")) {
                // A non-null reportTarget is the signal here: the tag is "question" and the second
                // slot stays null.
                reportTarget.value = "question" to null
            }
        } }) { /* flag */ Icon(Icons.Outlined.Flag, null, modifier = Modifier.size(20.dp)) }
        // Edit — own question only.
        if (q != null && q.mine) {
            IconButton(onClick = remember { { editingQuestion.value = true } }) {
                Icon(Icons.Outlined.Edit, null, modifier = Modifier.size(20.dp))
            }
        }
        // Delete — author or admin; asks for confirmation first.
        if (q != null && (q.mine || me?.isAdmin == true)) {
            // A null me counts as non-admin, since me?.isAdmin == true is then false. The tap only
            // raises confirmDelete, so any deletion is left to whoever observes that flag.
            IconButton(onClick = remember { { confirmDelete.value = true } }) {
                Icon(Icons.Outlined.Delete, null, modifier = Modifier.size(20.dp))
            }
        }
            }
    }
}
