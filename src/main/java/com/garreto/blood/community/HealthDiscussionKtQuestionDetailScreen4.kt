/*
 * Shows one question's detail screen as a lazy list. The class keeps the screen's state holders,
 * and `invoke` builds a `LazyColumn` whose content lambda is remembered. That lambda calls the
 * companion's `questionDetailContent`, which reads the data and loading holders to choose what to
 * show: a loading row, an error item, or the full detail. The full detail is a header, an answers
 * title, one row per answer and the answer composer. The same holders are passed to every item
 * class.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.LoadingRow
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

/**
 * Each `...Delegate` holder comes from the caller, so what items write into them stays visible to
 * the caller.
 */
internal class HealthDiscussionKtQuestionDetailScreen4(
    private val scope: CoroutineScope,
    private val id: String,
    private val onChanged: () -> Unit,
    private val me: CommunityMe?,
    private val canAnswer: Boolean,
    private val dataDelegate: MutableState<Pair<Question, List<Answer>>?>,
    private val loadingDelegate: MutableState<Boolean>,
    private val errorMsgDelegate: MutableState<String?>,
    private val reloadDelegate: MutableIntState,
    private val reportTargetDelegate: MutableState<Answer?>,
    private val editingAnswerDelegate: MutableState<Answer?>,
    private val deletingAnswerDelegate: MutableState<Answer?>,
    private val replyDelegate: MutableState<String>,
    private val busyDelegate: MutableState<Boolean>,
    private val infoMsgDelegate: MutableState<String?>,
) {
    @Composable
    operator fun invoke(p: PaddingValues) {
        // The outer padding `p` is applied first, then the 16dp content padding inside it.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(p),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = remember(scope, id, onChanged, me, canAnswer) {
                // Copying fields into locals makes the lambda capture the holders themselves
                // rather than this instance.
                val data = dataDelegate
                val loading = loadingDelegate
                val errorMsg = errorMsgDelegate
                val reload = reloadDelegate
                val scope = scope
                val id = id
                val onChanged = onChanged
                val me = me
                val reportTarget = reportTargetDelegate
                val editingAnswer = editingAnswerDelegate
                val deletingAnswer = deletingAnswerDelegate
                val canAnswer = canAnswer
                val reply = replyDelegate
                val busy = busyDelegate
                val infoMsg = infoMsgDelegate
                val block: LazyListScope.() -> Unit = {
                    questionDetailContent(
                        scope,
                        id,
                        onChanged,
                        me,
                        reportTarget,
                        editingAnswer,
                        deletingAnswer,
                        canAnswer,
                        reply,
                        busy,
                        infoMsg,
                        data,
                        loading,
                        errorMsg,
                        reload,
                        this
                    )
                }
                // The remembered value is this block, which becomes the `LazyColumn` content.
                block
            }
        )
    }

    companion object {
        /**
         * Answer ids serve as item keys, so each answer keeps its row state across reloads. Two
         * answers with the same id would make the lazy list fail on a duplicate key.
         */
        private fun answerKey(it: Answer): Any {
            return it.id
        }

        // The item bodies are precompiled composable lambdas, so they are invoked with the current composer.
        private fun questionDetailContent(
            scope: CoroutineScope,
            id: String,
            onChanged: () -> Unit,
            me: CommunityMe?,
            reportTarget: MutableState<Answer?>,
            editingAnswer: MutableState<Answer?>,
            deletingAnswer: MutableState<Answer?>,
            canAnswer: Boolean,
            reply: MutableState<String>,
            busy: MutableState<Boolean>,
            infoMsg: MutableState<String?>,
            data: MutableState<Pair<Question, List<Answer>>?>,
            loading: MutableState<Boolean>,
            errorMsg: MutableState<String?>,
            reload: MutableIntState,
            listScope: LazyListScope
        ): Unit {
            // Read once, so both checks below see the same value.
            val d = data.value
            // The spinner shows only while loading with nothing loaded yet. Loading with data
            // present (loading=true, d non-null) keeps showing the old data.
            if (loading.value && d == null) {
                listScope.item {
                    LoadingRow()
                }
            } else {
                // Not loading and still no data is treated as a failure, and the error item gets
                // the holders it needs to retry.
                if (d == null) {
                    listScope.item {
                        QuestionDetailErrorItem(
                            errorMsg,
                            reload
                        ).invoke(this)
                    }
                } else {
                    listScope.item {
                        QuestionDetailHeaderItem(
                            d,
                            scope,
                            id,
                            onChanged,
                            reload,
                            errorMsg
                        ).invoke(this)
                    }
                    listScope.item {
                        AnswersSectionTitle(d).invoke(this)
                    }
                    // If there are zero answers, no rows are emitted, but the title and composer
                    // still appear.
                    val answers = d.second
                    listScope.items(
                        count = answers.size,
                        key = { index -> answerKey(answers[index]) },
                        contentType = { null },
                        itemContent = { index ->
                            AnswerItemContent(
                                answers,
                                me,
                                reportTarget,
                                editingAnswer,
                                deletingAnswer
                            ).invoke(this, index)
                        }
                    )
                    // The composer is always the last item, after every answer.
                    listScope.item {
                        AnswerComposerContent(
                            canAnswer,
                            d,
                            me,
                            scope,
                            id,
                            onChanged,
                            reply,
                            busy,
                            errorMsg,
                            reload,
                            infoMsg
                        ).invoke(this)
                    }
                }
            }
        }
    }
}
