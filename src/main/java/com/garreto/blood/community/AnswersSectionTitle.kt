/*
 * Renders the heading above a question's answers, choosing a no-answers label when the answer list
 * is empty.
 */
package com.garreto.blood.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SectionTitle

internal class AnswersSectionTitle(
    private val pair: Pair<Question, List<Answer>>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // An empty pair.second selects the no-answers text.
        SectionTitle(if (pair.second.isEmpty()) tr("No answers yet", "এখনো উত্তর নেই") else tr("Answers", "উত্তর"))
    }
}
