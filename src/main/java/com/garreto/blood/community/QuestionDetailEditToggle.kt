package com.garreto.blood.community

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Used as a (Boolean) -> Unit toggle callback. `on` is the new toggle value. `pair` may be null
 * here, while the question has not loaded; the toggle then saves nothing.
 */
internal class QuestionDetailEditToggle(
    private val pair: Pair<Question, Any?>?,
    private val coroutineScope: CoroutineScope,
    private val questionId: String,
    private val onChanged: () -> Unit,
    private val reload: MutableIntState,
    private val errorMsg: MutableState<String?>,
) : Function1<Boolean, Unit> {
    override fun invoke(on: Boolean) {
        val p = pair ?: return
        coroutineScope.launch { saveQuestionEdit(questionId, p, on, onChanged, reload, errorMsg) }
    }
}
