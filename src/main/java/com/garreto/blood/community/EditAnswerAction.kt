/*
 * Marks an answer for editing by storing it in shared Compose state when invoked.
 */
package com.garreto.blood.community

import androidx.compose.runtime.MutableState

private class EditAnswerAction(
    private val answer: Answer,
    private val editingAnswer: MutableState<Answer?>,
) : () -> Unit {
    override fun invoke() {
        editingAnswer.value = answer
    }
}
