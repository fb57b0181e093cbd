/*
 * Renders one answer row of a lazy list. It looks up the answer by index and wraps
 * AnswerCardContent in a full-width card coloured surfaceContainerLow. The report, edit and delete
 * states are owned by the caller and passed through to the card content unchanged.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

class AnswerItemContent(private val items: List<Answer>, private val me: CommunityMe?, private val reportTarget: MutableState<Answer?>, private val editingAnswer: MutableState<Answer?>, private val deletingAnswer: MutableState<Answer?>) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, because items[index] throws on an out-of-range index.
        val a = items[index]
        val containerColor = MaterialTheme.colorScheme.surfaceContainerLow
        val modifier = Modifier.fillMaxWidth(1.0f)
        val colors = CardDefaults.cardColors(containerColor = containerColor)
        Card(modifier, colors = colors) {
            with(AnswerCardContent(a, me, reportTarget, editingAnswer, deletingAnswer)) { invoke() }
        }
    }
}
