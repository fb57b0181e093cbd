/*
 * Packs fifteen pieces of question detail state into a LazyListScope receiver function, so it can
 * be passed wherever a list-building lambda is expected. The list content is built by
 * QuestionDetailListContent.
 */
package com.garreto.blood.community

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class QuestionDetailListLambda(
    private val reportTarget: MutableState<Pair<String, Any?>?>,
    private val editingQuestion: MutableState<Boolean>,
    private val confirmDelete: MutableState<Boolean>,
    private val reload: MutableIntState,
    private val coroutineScope: CoroutineScope,
    private val questionId: String,
    private val onChanged: () -> Unit,
    private val me: CommunityMe?,
    private val text: MutableState<String>,
    private val draft: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val on: Boolean,
    private val showEdit: MutableState<Boolean>,
    private val showReport: MutableState<Boolean>,
    private val showDelete: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // All stored values go through unchanged, with the scope last, and in positional order.
        // Several parameters share a type: editingQuestion, confirmDelete, busy, showEdit,
        // showReport and showDelete are all MutableState<Boolean>. A swapped argument would still
        // compile.
        QuestionDetailListContent.questionListLambda(reportTarget, editingQuestion, confirmDelete, reload, coroutineScope, questionId, onChanged, me, text, draft, busy, on, showEdit, showReport, showDelete, scope)
    }
}
