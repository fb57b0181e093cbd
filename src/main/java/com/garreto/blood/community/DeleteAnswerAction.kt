/*
 * Marks an answer as pending deletion by storing it in shared Compose state when invoked.
 */
package com.garreto.blood.community

import androidx.compose.runtime.MutableState

private class DeleteAnswerAction(
    private val answer: Answer,
    private val deletingAnswer: MutableState<Answer?>,
) : () -> Unit {
    override fun invoke() {
        deletingAnswer.value = answer
    }
}
