/*
 * Shows the current load error as a failed-load row whose retry bumps the shared reload counter,
 * which saveQuestionEdit also bumps after a successful save.
 */
package com.garreto.blood.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.LoadFailedRow

internal class QuestionDetailErrorItem(
    private val errorMsg: MutableState<String?>,
    private val reload: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
            val s = errorMsg.value
            // Retry only increments reload, and any actual reloading comes from code that reads
            // that counter.
            LoadFailedRow(s, remember { { reload.intValue++ } })
    }
}
